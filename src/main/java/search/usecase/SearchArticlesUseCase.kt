package search.usecase

import app.chat.SearchResult
import com.melvinia.beacon.internal.domain.model.ArticleUI
import domain.ConversationRepository

/** One page of docs articles matching a query; a first page with none is NoResults. */
internal class SearchArticlesUseCase(private val repository: ConversationRepository) {

    suspend operator fun invoke(query: String, page: Int = 1): SearchResult {
        val response = repository.searchArticles(query, page)
        if (response.items.isEmpty() && page == 1) return SearchResult.NoResults(query)
        return SearchResult.Articles(query, page, response.items.map { ArticleUI.fromApi(it) }, response.paging.hasMore)
    }
}
