/*
 * Draws one card of the article stack from an ArticleDetailState. bind first shows the loading,
 * content or message pane that matches the state. It then fills in the message pane for not found
 * or a load error, or renders the article itself. For an article, the page HTML from
 * ArticleHtmlBuilder goes into a WebView whose links all go to the clicks callback, together with
 * a map from related-article urls to ids, and the rating view is bound with the article's id.
 * showFeedbackError and showFeedbackThanks are called afterwards to update that rating view once a
 * rating has been sent.
 */
package my

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.LabelResolver
import beacon.koin.BeaconKoinComponent
import com.melvinia.beacon.internal.presentation.ui.article.rating.ArticleRatingView
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject
import view.extensions.setVisibleOrGone

/**
 * One card of the article stack: loading, not found, a loading error with retry, or the article
 * (its title, the page built by ArticleHtmlBuilder with the related articles, and the rating bar).
 */
@SuppressLint("ViewConstructor")
internal class ArticleDetailItemView(context: Context) : FrameLayout(context), BeaconKoinComponent {

    /**
     * The card only forwards taps through these callbacks; the owner decides what a link, rating,
     * retry or go-back tap does.
     */
    interface ArticleDetailItemClicks {
        fun onLinkClick(url: String, linkedArticleUrls: Map<String, String>)
        fun onPositiveRatingClick(articleId: String)
        fun onNegativeRatingClick(articleId: String)
        fun onSearchClick()
        fun onTalkClick()
        fun onRetryClick()
        fun onGoBackClick()
    }

    /**
     * Injected lazily from Koin on first read; it supplies every text the card shows.
     */
    private val stringResolver: LabelResolver by inject()
    private val htmlBuilder = ArticleHtmlBuilder()

    /**
     * Looked up on each read, so it always finds the view in the layout inflated in init.
     */
    private val ratingView: ArticleRatingView
        get() = findViewById(R.id.articleRatingView)

    init {
        // Full-size RecyclerView params make each card fill a whole page of the stack.
        layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        inflate(context, R.layout.hs_beacon_item_article_detail, this)
    }

    /**
     * The position is the card's place in the stack; every card draws the same way.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bind(article: ArticleDetailState, position: Int, docsOnly: Boolean, clicks: ArticleDetailItemClicks) {
        // Each pane's visibility is set on every bind, because a recycled card may still show the
        // panes of its previous state.
        findViewById<View>(R.id.articleLoading).setVisibleOrGone(article is ArticleDetailState.Loading)
        findViewById<View>(R.id.articleContent).setVisibleOrGone(article is ArticleDetailState.Success)
        findViewById<View>(R.id.articleMessage).setVisibleOrGone(
            article is ArticleDetailState.NotFound || article is ArticleDetailState.LoadingError
        )
        when (article) {
            is ArticleDetailState.Loading -> Unit
            is ArticleDetailState.NotFound ->
                showMessage(stringResolver.articleNotFound(), "", stringResolver.articleNotFoundGoBack(), clicks::onGoBackClick)
            is ArticleDetailState.LoadingError ->
                showMessage(stringResolver.articleErrorTitle(), stringResolver.docsArticleError(), stringResolver.tryAgain(), clicks::onRetryClick)
            is ArticleDetailState.Success -> showArticle(article, docsOnly, clicks)
        }
    }

    /**
     * An empty text hides the body line, so a NotFound card, which passes an empty text, shows
     * only its title and go-back button.
     */
    private fun showMessage(title: String, text: String, action: String, onAction: () -> Unit) {
        findViewById<TextView>(R.id.articleMessageTitle).text = title
        findViewById<TextView>(R.id.articleMessageText).apply {
            this.text = text
            setVisibleOrGone(text.isNotEmpty())
        }
        findViewById<Button>(R.id.articleMessageButton).apply {
            this.text = action
            // Replaces any listener from an earlier bind, so the button only runs the action of
            // the card's current state.
            setOnClickListener { onAction() }
        }
    }

    private fun showArticle(article: ArticleDetailState.Success, docsOnly: Boolean, clicks: ArticleDetailItemClicks) {
        val details = article.detailsApi
        // Maps each related article's url to its id so a tapped link can be matched to an article;
        // if two related articles share a url, the later id wins.
        val linkedArticleUrls = details.related.associate { it.url to it.id }
        findViewById<TextView>(R.id.articleTitle).text = details.name
        findViewById<WebView>(R.id.articleWebView).apply {
            // Every link goes to the reducer, which opens a linked article, an outside page, or
            // closes the screen.
            webViewClient = object : WebViewClient() {
                @Deprecated("Also called for the WebResourceRequest form on newer Android")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Returning true stops the WebView from loading the url itself, so only the
                    // owner's handling applies.
                    clicks.onLinkClick(url, linkedArticleUrls)
                    return true
                }
            }
            val html = htmlBuilder.buildDocument(details, stringResolver.relatedArticles())
            // With this base, relative links in the built page resolve against the app's raw
            // resources.
            loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null)
        }
        // Every rating callback closes over this article's id, so the owner knows which article
        // was rated.
        ratingView.bind(
            docsOnly,
            ArticleRatingView.RatingViewClicks(
                positiveClick = { clicks.onPositiveRatingClick(details.id) },
                negativeClick = { clicks.onNegativeRatingClick(details.id) },
                onSearchClick = { clicks.onSearchClick() },
                onTalkClick = { clicks.onTalkClick() }
            )
        )
        ratingView.bindTouchForwarding(this)
        // A card for an article that already has feedback opens on the thanks state rather than
        // the rating buttons.
        if (article.feedbackInfoWithDeviceState.hasLeftFeedBack) {
            ratingView.showThanks()
        }
    }

    /**
     * A failed rating puts the rating buttons back so that it can be sent again.
     */
    fun showFeedbackError() {
        ratingView.resetState()
    }

    fun showFeedbackThanks() {
        ratingView.showThanks().dismiss { }
    }

    private companion object {
        /** Lets the page load the stylesheet it links from the raw resources. */
        const val BASE_URL = "file:///android_res/raw/"
    }
}
