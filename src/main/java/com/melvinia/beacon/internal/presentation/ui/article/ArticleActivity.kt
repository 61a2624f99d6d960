package com.melvinia.beacon.internal.presentation.ui.article

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseBeaconActivity
import app.error.ArticleAction
import app.error.ArticleViewState
import app.mvi2.BaseViewModel
import app.mvi2.ReducerViewModel
import app.mvi2.ViewEvent
import app.mvi2.ViewState
import beacon.koin.BeaconKoinModules
import com.melvinia.beacon.ui.R
import home.HomeTab
import my.ArticleDetailAdapter
import my.ArticleDetailItemView
import my.ScreenResult

/**
 * The article screen: opens the article it is given (by id, or by the url the home screen sends),
 * shows the stack of articles opened from it, and finishes with the home tab to select when the
 * user escalates after rating (see [selectedTab]).
 */
internal class ArticleActivity : BaseBeaconActivity(), ArticleDetailItemView.ArticleDetailItemClicks {

    override val viewModel: BaseViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ReducerViewModel(getKoin().get<ArticleReducer>()) as T
        })[ReducerViewModel::class.java]
    }

    private val adapter = ArticleDetailAdapter(this)

    private val stack: RecyclerView
        get() = findViewById(R.id.articleStack)

    override fun onCreate(savedInstanceState: Bundle?) {
        BeaconKoinModules.start(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_article)
        configureNavigation()
        if (savedInstanceState == null) {
            val articleId = intent.getStringExtra(EXTRA_ARTICLE_ID)
            viewModel.dispatch(
                if (articleId != null) {
                    ArticleAction.OpenArticle(articleId)
                } else {
                    ArticleAction.OpenArticleLink(intent.getStringExtra(EXTRA_ARTICLE_URL).orEmpty(), emptyMap())
                }
            )
        }
    }

    override fun setupContent() {
        // Only the top card shows: the stack moves to the last article and doesn't scroll.
        stack.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically() = false
        }
        stack.adapter = adapter
    }

    override fun onState(state: ViewState) {
        if (state is ArticleViewState) {
            adapter.docsOnly = state.isDocsOnly
            adapter.submitList(state.articles) { stack.scrollToPosition(state.articles.lastIndex) }
        }
    }

    override fun onEvent(event: ViewEvent) {
        when (event) {
            is ScreenResult.CloseScreenWithRatingResult -> {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_TAB, event.selectedTab.name))
                finish()
            }
            is ScreenResult.Dismissed, is ScreenResult.Closed -> finish()
        }
    }

    @Deprecated("Back pops the article stack")
    override fun onBackPressed() {
        viewModel.dispatch(ArticleAction.Dismiss)
    }

    override fun navigateUp(): Boolean {
        viewModel.dispatch(ArticleAction.Dismiss)
        return true
    }

    override fun onLinkClick(url: String, linkedArticleUrls: Map<String, String>) =
        viewModel.dispatch(ArticleAction.OpenArticleLink(url, linkedArticleUrls))

    override fun onPositiveRatingClick(articleId: String) =
        viewModel.dispatch(ArticleAction.SendPositiveRating(articleId))

    override fun onNegativeRatingClick(articleId: String) =
        viewModel.dispatch(ArticleAction.SendNegativeRating(articleId))

    /** "Keep searching": the reducer closes the screen for the answers tab. */
    override fun onSearchClick() = viewModel.dispatch(ArticleAction.KeepSearching)

    /** "Talk to us": the reducer closes the screen for the ask tab. */
    override fun onTalkClick() = viewModel.dispatch(ArticleAction.TalkToUs)

    override fun onRetryClick() = viewModel.dispatch(ArticleAction.Retry)

    override fun onGoBackClick() = viewModel.dispatch(ArticleAction.Dismiss)

    companion object {
        const val EXTRA_ARTICLE_ID = "beacon.article_id"
        const val EXTRA_ARTICLE_URL = "beacon.article_url"
        const val EXTRA_SELECTED_TAB = "beacon.selected_tab"

        /** The home tab to select after this screen finished, when the user chose one. */
        fun selectedTab(result: Intent?): HomeTab? =
            result?.getStringExtra(EXTRA_SELECTED_TAB)?.let { HomeTab.valueOf(it) }
    }
}
