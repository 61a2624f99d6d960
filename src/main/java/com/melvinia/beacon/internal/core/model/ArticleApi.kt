/*
 * Models the article payloads: previews and links for lists, full article details, paged search
 * results and raw suggestions. BeaconArticlesSuggestionConverter turns each raw suggestion into
 * one of the two ArticleApi cases, choosing by its type string.
 */
package com.melvinia.beacon.internal.core.model

/**
 * An article as listed in suggestions, search results and related articles: either a docs
 * article or a plain link.
 */
sealed class ArticleApi {

    data class ArticleDocPreview(
        val id: String,
        val name: String,
        val url: String,
        val preview: String? = null
    ) : ArticleApi()

    data class ArticleLink(
        val url: String,
        val text: String
    ) : ArticleApi()
}

data class ArticleDetailsApi(
    val id: String,
    val name: String,
    val text: String,
    val related: List<ArticleApi.ArticleDocPreview> = emptyList(),
    val url: String,
    val deviceHasLeftFeedback: Boolean? = null
)

/**
 * Paging metadata returned with a search response.
 */
data class Paging(
    val page: Int,
    val pages: Int,
    val pageSize: Int,
    val count: Int
) {
    /**
     * Compares the current page with the page total. For example, page 2 of 3 gives true and page
     * 3 of 3 gives false, so a page equal to or above the total stops loading.
     */
    val hasMore: Boolean
        get() = page < pages
}

data class ArticleSearchResponseApi(
    val items: List<ArticleApi.ArticleDocPreview>,
    val paging: Paging
)

data class ArticleSuggestionsResponseApi(
    val items: List<Suggestion>
) {
    data class Suggestion(
        val type: String,
        val suggestion: SuggestionItem
    )

    data class SuggestionItem(
        val id: String? = null,
        val name: String? = null,
        val url: String,
        val text: String? = null
    )
}

/**
 * A "link" suggestion becomes an [ArticleApi.ArticleLink]; any other type is a docs article.
 */
class BeaconArticlesSuggestionConverter {

    /**
     * For example, type "link" with url u and text null gives ArticleLink(u, ""). Any other type,
     * such as "article", gives a doc preview.
     */
    fun map(item: ArticleSuggestionsResponseApi.Suggestion): ArticleApi {
        val suggestion = item.suggestion
        return if (item.type == TYPE_LINK) {
            ArticleApi.ArticleLink(suggestion.url, suggestion.text.orEmpty())
        } else {
            // A missing id or name becomes an empty string, and the preview is left null.
            ArticleApi.ArticleDocPreview(suggestion.id.orEmpty(), suggestion.name.orEmpty(), suggestion.url)
        }
    }

    private companion object {
        const val TYPE_LINK = "link"
    }
}
