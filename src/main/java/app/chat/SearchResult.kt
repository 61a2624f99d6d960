package app.chat

import com.melvinia.beacon.internal.domain.model.ArticleUI

/**
 * What the answers tab shows for a search: nothing yet (Empty, Clear), a pending search (Term,
 * NextTermPage), a failed one (SearchError, NextPageError) or a result.
 */
sealed class SearchResult {
    object Empty : SearchResult()
    object Clear : SearchResult()
    object NextPageError : SearchResult()
    object NextTermPage : SearchResult()
    data class Term(val term: String) : SearchResult()
    data class SearchError(val query: String) : SearchResult()
    data class Articles(val query: String, val page: Int, val articles: List<ArticleUI>, val hasMore: Boolean) : SearchResult()
    data class NoResults(val query: String) : SearchResult()
}
