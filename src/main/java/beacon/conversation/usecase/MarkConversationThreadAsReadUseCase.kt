/*
 * Marks one thread of a conversation as read through the repository and reports the outcome as a
 * MarkReadResult instead of throwing.
 */
package beacon.conversation.usecase

import domain.ConversationRepository

internal class MarkConversationThreadAsReadUseCase(
    private val repository: ConversationRepository
) {
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke(
        conversationId: String,
        threadId: String
    ): MarkReadResult {
        // Any exception becomes Error carrying it.
        try {
            repository.markThreadAsRead(conversationId, threadId)
            return MarkReadResult.Success
        } catch (exception: Exception) {
            return MarkReadResult.Error(exception)
        }
    }
}
