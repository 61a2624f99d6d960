/*
 * Outcome of marking a thread read: a shared Success, or Error holding the cause.
 */
package beacon.conversation.usecase

sealed class MarkReadResult {

    object Success : MarkReadResult()
    data class Error(val throwable: Throwable) : MarkReadResult()
}
