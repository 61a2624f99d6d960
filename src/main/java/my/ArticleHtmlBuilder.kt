/*
 * Builds the complete HTML page for an article. The body, with its protocol-relative image sources
 * turned into https, sits inside a container. A related-articles section follows it. The page
 * loads its stylesheet from the app's raw resources.
 */
package my

import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.presentation.extensions.cleanUpPreview

internal class ArticleHtmlBuilder {

    fun buildDocument(
        articleApi: ArticleDetailsApi,
        relatedArticlesTitle: String
    ): String {
        val articleHtml = forceHttpsImages(articleText = articleApi.text)
        val relatedArticles = buildRelatedArticlesHtml(
            relatedArticles = articleApi.related,
            relatedArticlesTitle = relatedArticlesTitle
        )

        // language=html
        return """<!doctype html>
            <html>
            <head>
            <meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0'>
            <link rel='stylesheet' type='text/css' href='file:///android_res/raw/hs_beacon_article.css'>
            </head>
            <body>
                <div class="c-article-container">
                    <article id="fullArticle">$articleHtml</article>
            </div>
            $relatedArticles
            </body>
            </html>"""
    }

    /**
     * Rewrites protocol-relative image sources to https.
     */
    private fun forceHttpsImages(articleText: String): String {
        return articleText
            .replace("src=\"//", "src=\"https://")
    }

    private fun buildRelatedArticlesHtml(
        relatedArticles: List<ArticleApi.ArticleDocPreview>,
        relatedArticlesTitle: String
    ): String {
        // With no related articles the whole section, heading included, is left out.
        if (relatedArticles.isEmpty()) {
            return EMPTY
        }

        val articles = buildString {
            relatedArticles.forEach {
                // A missing preview yields an empty description instead of the text null.
                val preview = it.preview?.cleanUpPreview().orEmpty()

                append(
                    """
            <a href="${it.url}" class="c-RelatedArticles__card">
                <div class="c-RelatedArticles__card-title">${it.name}</div>
                <div class="c-RelatedArticles__card-desc">$preview</div>
              </a>
        """
                )
            }
        }

        // All cards go under the heading the caller supplies, inside one wrapper section.
        return """
            <div class="c-RelatedArticles">
                <div class="c-RelatedArticles__content">
                <div class="c-RelatedArticles__title">$relatedArticlesTitle</div>
                    $articles
                </div>
            </div>
        """
    }

    companion object {
        private const val EMPTY = ""
    }
}
