package app.conversations

import app.error.ConversationsState
import beacon.conversation.usecase.GetConversationsUseCase

/**
 * One page of the customer's previous conversations as a list state: the first page as
 * Conversations (or Empty when it holds none), a later page as MoreConversations.
 */
internal class ShowPreviousMessagesUseCase(
    private val getConversationsUseCase: GetConversationsUseCase
) {
    suspend operator fun invoke(page: Int = 1): ConversationsState {
        val conversationsPage = getConversationsUseCase(page)
        return when {
            !conversationsPage.isFirstPage ->
                ConversationsState.MoreConversations(conversationsPage.items, conversationsPage.hasMore)
            conversationsPage.items.isEmpty() -> ConversationsState.Empty
            else -> ConversationsState.Conversations(conversationsPage.items, conversationsPage.hasMore)
        }
    }
}
