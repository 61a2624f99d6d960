/*
 * Drives the home screen from a ReducerViewModel over HomeReducer, kept by ViewModelProvider so it
 * survives recreation. load runs only on a fresh create or on retry. It opens straight into a
 * search when a search term extra is present, and otherwise loads the beacon with the ask-first
 * flag. onState first resets the shared progress, status, retry and tab views, then renders the
 * ask panel, the answer panel or both. The articles list keeps the rows on screen, so later search
 * pages can be appended to them and a URL in an OpenUrl event can be matched back to an article
 * id. Article and send-message screens report back through onActivityResult, keyed by two request
 * codes.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.chat.SearchResult
import app.common.BaseBeaconActivity
import app.error.BeaconAction
import app.error.BeaconViewState
import app.mvi2.BaseViewModel
import app.mvi2.ReducerViewModel
import app.mvi2.ViewEvent
import app.mvi2.ViewState
import beacon.koin.BeaconKoinModules
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.ui.R
import home.HomeTab
import home.model.HomeEvent

/**
 * The SDK's home: the answers tab (suggested articles, search with paging) and the ask tab (agents,
 * chat availability, messages), or only one of them, as the beacon's config says.
 */
internal class HomeActivity : BaseBeaconActivity() {

    /**
     * The factory always builds the same ReducerViewModel over HomeReducer, and the provider
     * returns the kept instance after recreation.
     */
    override val viewModel: BaseViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ReducerViewModel(getKoin().get<HomeReducer>()) as T
        })[ReducerViewModel::class.java]
    }

    private val tabs by lazy { findViewById<TabLayout>(R.id.homeTabs) }
    private val progress by lazy { findViewById<ProgressBar>(R.id.homeProgress) }
    private val status by lazy { findViewById<TextView>(R.id.homeStatus) }
    private val retry by lazy { findViewById<Button>(R.id.homeRetry) }
    private val answersPanel by lazy { findViewById<View>(R.id.answersPanel) }
    private val searchInput by lazy { findViewById<EditText>(R.id.searchInput) }
    private val answersTitle by lazy { findViewById<TextView>(R.id.answersTitle) }
    private val articleList by lazy { findViewById<LinearLayout>(R.id.articleList) }
    private val loadMore by lazy { findViewById<Button>(R.id.loadMore) }
    private val askPanel by lazy { findViewById<View>(R.id.askPanel) }
    private val askAgents by lazy { findViewById<TextView>(R.id.askAgents) }
    private val askChat by lazy { findViewById<Button>(R.id.askChat) }
    private val askPrevious by lazy { findViewById<Button>(R.id.askPrevious) }

    /**
     * Read from the intent on every access. A missing extra gives an empty signature.
     */
    private val signature: String get() = intent.getStringExtra(EXTRA_SIGNATURE).orEmpty()
    /**
     * The rows currently shown. New search pages are appended to this list, and OpenUrl events
     * look up article ids in it.
     */
    private var articles = emptyList<ArticleUI>()
    /**
     * The page most recently requested. Load more asks for this value plus 1.
     */
    private var searchPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        BeaconKoinModules.start(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_home)
        configureToolbar()
        viewModel.observe(this)
        // Skipped on recreation, since the kept view model does not need the beacon to be
        // requested again.
        if (savedInstanceState == null) load()
    }

    private fun load() {
        val searchTerm = intent.getStringExtra(EXTRA_SEARCH_TERM)
        viewModel.dispatch(
            if (searchTerm != null) {
                BeaconAction.OpenToSearch(signature, searchTerm)
            } else {
                // The ask-first flag defaults to false when the extra is absent.
                BeaconAction.GetBeaconWithOverride(signature, intent.getBooleanExtra(EXTRA_ASK_FIRST, false))
            }
        )
    }

    override fun setupContent() {
        title = stringResolver.howCanWeHelp()
        // Each tab is tagged with its HomeTab, so the listener, renderReady and renderReadyTab can
        // find a tab by its tag.
        tabs.addTab(tabs.newTab().setText(stringResolver.answers()).setTag(HomeTab.ANSWER))
        tabs.addTab(tabs.newTab().setText(stringResolver.ask()).setTag(HomeTab.ASK))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // A selection switches the panels at once and also tells the reducer the current tab.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val homeTab = tab.tag as HomeTab
                showTab(homeTab)
                viewModel.dispatch(BeaconAction.TabChange(homeTab))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        searchInput.hint = stringResolver.search()
        // Returns true only for the search key, which starts a new search at page 1. Other editor
        // actions are not consumed.
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search(1) }
        }
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // Clearing the field dispatches Reset.
                if (text.isEmpty()) viewModel.dispatch(BeaconAction.Reset)
            }

            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
        // Searches the field's current text, so editing the text before pressing this button
        // searches the new term at the next page number.
        loadMore.setOnClickListener { search(searchPage + 1) }
        retry.text = stringResolver.tryAgain()
        retry.setOnClickListener { load() }
        findViewById<TextView>(R.id.askTitle).text = stringResolver.wereHereToHelp()
        askChat.text = stringResolver.chatButtonLabel()
        askChat.setOnClickListener { startActivity(ChatActivity.intent(this)) }
        findViewById<Button>(R.id.askMessage).text = stringResolver.sendAMessage()
        // The result of this screen comes back under SEND_MESSAGE and is handled in
        // onActivityResult.
        @Suppress("DEPRECATION")
        findViewById<Button>(R.id.askMessage).setOnClickListener { startActivityForResult(SendMessageActivity.intent(this, homeIsBackNav = true), SEND_MESSAGE) }
        askPrevious.text = stringResolver.previousMessages()
        askPrevious.setOnClickListener { startActivity(Intent(this, ConversationsActivity::class.java)) }
    }

    /**
     * Records the requested page, but renderSearch decides whether to append from the page number
     * in the result itself.
     */
    private fun search(page: Int) {
        searchPage = page
        viewModel.dispatch(BeaconAction.DoSearch(searchInput.text.toString(), page))
    }

    private fun showTab(tab: HomeTab) {
        answersPanel.visibility = if (tab == HomeTab.ANSWER) View.VISIBLE else View.GONE
        askPanel.visibility = if (tab == HomeTab.ASK) View.VISIBLE else View.GONE
    }

    override fun onState(state: ViewState) {
        // Each state first hides status and retry, shows progress only while idle or loading, and
        // shows tabs only for BeaconViewState.Ready states. The branches below then turn on what
        // they need.
        if (state is BeaconViewState) applyToolbarColors()
        progress.visibility = if (state is ViewState.IdleState || state is ViewState.LoadingState) View.VISIBLE else View.GONE
        status.visibility = View.GONE
        retry.visibility = View.GONE
        tabs.visibility = if (state is BeaconViewState.Ready) View.VISIBLE else View.GONE
        when (state) {
            is BeaconViewState.ReadySuggestions -> renderReady(state.ask, state.currentTab) { renderAnswer(state.result) }
            is BeaconViewState.ReadySearch -> renderReady(state.ask, state.currentTab) { renderAnswer(state.result) }
            is BeaconViewState.Ask -> {
                // An Ask state renders only the ask panel, without tabs.
                showTab(HomeTab.ASK)
                renderAsk(state)
            }
            is BeaconViewState.Idle -> {
                // Idle shows the ask panel with agents, chat and previous messages all hidden.
                showTab(HomeTab.ASK)
                askAgents.visibility = View.GONE
                askChat.visibility = View.GONE
                askPrevious.visibility = View.GONE
            }
            is BeaconViewState.Answer -> {
                showTab(HomeTab.ANSWER)
                renderAnswer(state)
            }
            is BeaconViewState.NoContent -> showStatus(stringResolver.nothingFound(), canRetry = false)
            is ViewState.ErrorState -> showStatus(stringResolver.errorMessageForException(state.exception), canRetry = true)
            else -> showTab(HomeTab.default()).also { answersPanel.visibility = View.GONE }
        }
    }

    /**
     * Hides both panels, so the status text and the optional retry button are all that remain.
     */
    private fun showStatus(text: String, canRetry: Boolean) {
        answersPanel.visibility = View.GONE
        askPanel.visibility = View.GONE
        status.text = text
        status.visibility = View.VISIBLE
        retry.visibility = if (canRetry) View.VISIBLE else View.GONE
    }

    /**
     * Renders both panels, then selects the tab tagged currentTab. first throws if currentTab is
     * not one of the two tags added in setupContent. select() fires onTabSelected, which
     * dispatches TabChange, and the isSelected check avoids selecting a tab that is already
     * selected.
     */
    private fun renderReady(ask: BeaconViewState.Ask, currentTab: HomeTab, renderAnswer: () -> Unit) {
        renderAsk(ask)
        renderAnswer()
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == currentTab }.let {
            if (!it.isSelected) it.select()
        }
        showTab(currentTab)
    }

    private fun renderAsk(ask: BeaconViewState.Ask) {
        // Agent names are joined with commas, for example "Ann, Bo". Agents without a name are
        // skipped.
        askAgents.text = ask.agents.items.mapNotNull { it.name }.joinToString(", ")
        askAgents.visibility = if (ask.agents.items.isEmpty()) View.GONE else View.VISIBLE
        askChat.visibility = if (ask.chatAgentsAvailable) View.VISIBLE else View.GONE
        askPrevious.visibility = if (ask.hasPreviousMessages) View.VISIBLE else View.GONE
    }

    private fun renderAnswer(answer: BeaconViewState.Answer) {
        when (answer) {
            is BeaconViewState.Answer.SuggestionsAnswer -> {
                answersTitle.text = stringResolver.suggestedForYou()
                showArticles(answer.suggestions, hasMore = false)
            }
            is BeaconViewState.Answer.SearchAnswer -> renderSearch(answer.searchResult)
        }
    }

    private fun renderSearch(result: SearchResult) {
        when (result) {
            is SearchResult.Articles -> {
                answersTitle.text = result.query
                // Page 1 replaces the rows. A later page is added to the current rows, for example
                // 10 shown plus 10 new gives 20.
                showArticles(if (result.page > 1) articles + result.articles else result.articles, result.hasMore)
            }
            is SearchResult.NoResults -> {
                answersTitle.text = stringResolver.cantFindAnyArticles() + "\n" + stringResolver.tryBroaderTerm()
                showArticles(emptyList(), hasMore = false)
            }
            is SearchResult.Term -> {
                answersTitle.text = result.term
                // Term and NextTermPage turn progress back on after onState hid it earlier in the
                // same call.
                progress.visibility = View.VISIBLE
            }
            is SearchResult.NextTermPage -> progress.visibility = View.VISIBLE
            is SearchResult.SearchError -> answersTitle.text = stringResolver.docsSearchErrorText()
            is SearchResult.NextPageError -> answersTitle.text = stringResolver.errorLoadingMore()
            else -> Unit
        }
    }

    /**
     * Rebuilds every row from the list each time, and remembers the list in articles.
     */
    private fun showArticles(list: List<ArticleUI>, hasMore: Boolean) {
        articles = list
        articleList.removeAllViews()
        list.forEach { article ->
            val row = layoutInflater.inflate(android.R.layout.simple_list_item_2, articleList, false)
            row.findViewById<TextView>(android.R.id.text1).text = article.title
            row.findViewById<TextView>(android.R.id.text2).text = article.preview.orEmpty()
            row.setOnClickListener {
                // An article without an id is opened by its link, and one with an id by
                // OpenArticle. Both actions carry the URL.
                viewModel.dispatch(
                    if (article.id == null) BeaconAction.OpenArticleLink(article.url) else BeaconAction.OpenArticle(article.url)
                )
            }
            articleList.addView(row)
        }
        loadMore.text = stringResolver.conversationShowMore()
        loadMore.visibility = if (hasMore) View.VISIBLE else View.GONE
    }

    @Suppress("DEPRECATION")
    override fun onEvent(event: ViewEvent) {
        when (event) {
            is HomeEvent.OpenUrl -> startActivityForResult(articleIntent(this, articles.firstOrNull { it.url == event.url }?.id, event.url), OPEN_ARTICLE)
            is HomeEvent.SelectTab -> renderReadyTab(event.tab)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for OPEN_ARTICLE, cancels included, reports the tab read from the returned
        // data. The send-message screen dismisses home only on RESULT_OK.
        if (requestCode == OPEN_ARTICLE) viewModel.dispatch(BeaconAction.ArticlesClosed(ArticleActivity.selectedTab(data)))
        if (requestCode == SEND_MESSAGE && resultCode == RESULT_OK) viewModel.dispatch(BeaconAction.Dismissed)
    }

    /**
     * Selecting a tab that is already selected fires onTabReselected, which does nothing, so no
     * TabChange is sent.
     */
    private fun renderReadyTab(tab: HomeTab) {
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == tab }.select()
    }

    companion object {
        const val EXTRA_SIGNATURE = "beacon.signature"
        const val EXTRA_SEARCH_TERM = "beacon.search_term"
        const val EXTRA_ASK_FIRST = "beacon.ask_first"
        const val EXTRA_ARTICLE_ID = "beacon.article_id"
        const val EXTRA_ARTICLE_URL = "beacon.article_url"
        /**
         * Request codes that let onActivityResult tell the article result apart from the
         * send-message result.
         */
        private const val OPEN_ARTICLE = 4101
        private const val SEND_MESSAGE = 4102

        /**
         * A null articleId is still put as an extra alongside the URL.
         */
        fun articleIntent(context: Context, articleId: String?, url: String): Intent =
            Intent(context, ArticleActivity::class.java)
                .putExtra(EXTRA_ARTICLE_ID, articleId)
                .putExtra(EXTRA_ARTICLE_URL, url)
    }
}
