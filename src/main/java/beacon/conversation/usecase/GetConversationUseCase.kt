/*
 * Loads a conversation and checks the draft store for a saved draft under the same id, returning
 * both together as one result.
 */
package beacon.conversation.usecase

import app.drafts.DraftStore
import domain.ConversationRepository
import com.melvinia.beacon.internal.domain.model.ConversationApi

internal class GetConversationUseCase(
    private val repository: ConversationRepository,
    private val draftsProvider: DraftStore
) {
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke(
        conversationId: String
    ): GetConversationResult {
        // An exception from either call is returned as Failure rather than thrown, and the draft
        // check never runs if loading fails.
        try {
            val conversation: ConversationApi = repository.getConversation(conversationId)
            val hasDraft = draftsProvider.hasDraft(conversationId)
            return GetConversationResult.Success(conversation, hasDraft)
        } catch (throwable: Exception) {
            return GetConversationResult.Failure(throwable)
        }
    }
}
