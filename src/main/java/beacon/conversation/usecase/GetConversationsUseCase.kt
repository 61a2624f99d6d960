/*
 * Fetches one page of conversation previews, drops those with no threads, and returns the rest
 * with the paging flag and whether this was the first page.
 */
package beacon.conversation.usecase

import domain.ConversationRepository
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

internal class GetConversationsUseCase(
    private val repository: ConversationRepository
) {
    suspend operator fun invoke(page: Int): ConversationsPage {
        val conversations = repository.getConversations(page)
        val conversationItems = filterWithThreads(conversations.items)
        // hasMore comes from the unfiltered page, so a page emptied by filtering can still report
        // more.
        val hasMore = conversations.paging.hasMore
        val isFirstPage = page == 1
        return ConversationsPage(
            conversationItems,
            hasMore,
            isFirstPage
        )
    }

    companion object {
        // Conversations without any thread are not shown
        private fun filterWithThreads(conversationItems: List<ConversationPreviewApi>) =
            conversationItems.filter {
                it.threadCount > 0
            }
    }
}
