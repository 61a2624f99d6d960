package openlink

import android.net.Uri

/**
 * Decides where a link tapped in an article or a conversation leads: a linked article (known by
 * its url, or a docs url ".../article/ID" or ".../article/ID-slug"), an outside page, or nowhere
 * (no scheme to open it with), in which case the screen closes.
 */
internal class OpenLinkUseCase {

    fun resolve(url: String, linkedArticleUrls: Map<String, String>): Result {
        linkedArticleUrls[url]?.let { return Result.Article(it) }
        val uri = Uri.parse(url)
        val segments = uri.pathSegments
        val articleAt = segments.indexOf(ARTICLE_SEGMENT)
        return when {
            uri.scheme.isNullOrBlank() -> Result.CloseScreen
            articleAt >= 0 && articleAt < segments.lastIndex ->
                Result.Article(segments[articleAt + 1].substringBefore('-'))
            else -> Result.ExternalLink(url)
        }
    }

    sealed class Result {
        data class Article(val articleId: String) : Result()
        data class ExternalLink(val url: String) : Result()
        object CloseScreen : Result()
    }

    private companion object {
        const val ARTICLE_SEGMENT = "article"
    }
}
