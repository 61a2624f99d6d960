/*
 * Sealed set of article-screen intents as ViewAction subtypes; data classes carry ids or link
 * data, objects carry none.
 */
package app.error

import app.mvi2.ViewAction

internal sealed class ArticleAction : ViewAction {
    data class OpenArticle(
        val articleId: String
    ) : ArticleAction()

    object Dismiss : ArticleAction()

    /**
     * Holds the tapped url plus a string-to-string map of linked article urls.
     */
    data class OpenArticleLink(
        val url: String,
        val linkedArticleUrls: Map<String, String>
    ) : ArticleAction()

    data class SendPositiveRating(val articleId: String) : ArticleAction()

    data class SendNegativeRating(val articleId: String) : ArticleAction()

    object KeepSearching : ArticleAction()

    object TalkToUs : ArticleAction()

    object Retry : ArticleAction()
}
