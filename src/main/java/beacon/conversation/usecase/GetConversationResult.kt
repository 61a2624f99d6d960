/*
 * Outcome of loading a conversation: the conversation with a draft flag, or the thrown error.
 */
package beacon.conversation.usecase

import com.melvinia.beacon.internal.domain.model.ConversationApi

internal sealed class GetConversationResult {
    data class Success(val conversation: ConversationApi, val hasDraft: Boolean) : GetConversationResult()
    data class Failure(val error: Throwable) : GetConversationResult()
}
