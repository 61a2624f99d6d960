/*
 * Loads one page of a conversation's threads and turns the outcome into a result: the page with
 * whether more pages follow, or the exception that stopped it.
 */
package usecase

import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import domain.ConversationRepository

internal class GetConversationThreadsUseCase(
    private val repository: ConversationRepository
) {
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke(conversationId: String, page: Int): GetConversationThreadsResult =
        try {
            val threads = repository.getConversationThreads(conversationId, page)
            // hasMoreThreads copies the page's paging flag, so callers can decide on loading the
            // next page without reading the paging.
            GetConversationThreadsResult.Success(threads, threads.paging.hasMore)
        } catch (throwable: Exception) {
            GetConversationThreadsResult.Failure(throwable)
        }
}

internal sealed class GetConversationThreadsResult {
    data class Success(val page: ConversationThreadsApi, val hasMoreThreads: Boolean) : GetConversationThreadsResult()
    data class Failure(val error: Throwable) : GetConversationThreadsResult()
}
