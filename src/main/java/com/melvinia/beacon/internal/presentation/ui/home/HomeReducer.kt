/*
 * Turns home-screen actions into beacon view states by loading a home configuration, running
 * article searches, refreshing chat-agent availability and opening links. The mutable homeConfig
 * (an AskState) is the shared state: loadHomeConfig sets it, selectHomeTab, onMessageSent and
 * refreshChatAvailability replace it with updated copies, and reduceSearchResult combines it with
 * a SearchResult to build the BeaconViewState given to setState. Work runs in coroutines on
 * GlobalScope plus a handler that posts an ErrorState, switching between uiContext and ioContext.
 * A beacon load must succeed before most actions: some paths check hasHomeConfig, while
 * onMessageSent and reduceSearchResult read homeConfig directly.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import agents.toAskAgents
import app.chat.AskState
import app.chat.SearchResult
import app.chat.usecase.ChatAgentAvailabilityUseCase
import app.common.ExternalLinkOpener
import app.error.BeaconAction
import app.error.BeaconViewState
import app.mvi2.ViewAction
import app.mvi2.ViewState
import logging.AppLogger
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import com.melvinia.beacon.model.FocusMode
import home.usecase.GetConfigUseCase
import home.usecase.HomeInitUseCase
import home.model.HomeCancellation
import home.model.HomeEvent
import home.HomeTab
import home.NoHomeContentException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import androidx.lifecycle.LifecycleOwner
import app.chat.state.ChatState
import search.usecase.SearchArticlesUseCase
import kotlin.coroutines.CoroutineContext

/**
 * Both coroutine contexts are constructor parameters with Main and IO defaults, so callers can
 * pass other dispatchers in their place.
 */
internal class HomeReducer(
    private val homeInitUseCase: HomeInitUseCase,
    private val searchArticlesUseCase: SearchArticlesUseCase,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase,
    private val externalLinkHandler: ExternalLinkOpener,
    private val chatState: ChatState,
    private val getConfigUseCase: GetConfigUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO,
) : BaseBeaconViewStateReducer() {

    /**
     * Holds only the latest chat-availability refresh, so starting a new refresh cancels the
     * previous one with HomeCancellation; search and load coroutines are not tracked here.
     */
    private var job: Job? = null
    /**
     * Reading this before a successful loadHomeConfig throws UninitializedPropertyAccessException;
     * hasHomeConfig checks for that case first.
     */
    lateinit var homeConfig: AskState

    /**
     * Receives exceptions that escape coroutines launched in scope, logs them and shows them as an
     * ErrorState. It is an inner class so it can call postViewState on this reducer.
     */
    private inner class ReducerExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLogger.e(exception, "CoroutineExceptionHandler caught: $exception")
            postViewState(ViewState.ErrorState(exception))
        }
    }

    private fun hasHomeConfig(): Boolean = this::homeConfig.isInitialized

    private val exceptionHandler: CoroutineExceptionHandler = ReducerExceptionHandler(CoroutineExceptionHandler.Key)

    /**
     * Coroutines launched here are not bound to any lifecycle; the only one ever cancelled
     * explicitly is the one stored in job.
     */
    private val scope = GlobalScope + exceptionHandler

    /**
     * Chat agents may have changed while the screen was away, so availability is refreshed on
     * resume, but only once a config exists.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (hasHomeConfig()) {
            refreshChatAvailability()
        }
    }

    /**
     * Each action maps to one private method. The when has no else branch, so other ViewAction
     * types are ignored.
     */
    override fun reduce(action: ViewAction, previousState: ViewState) {
        when (action) {
            is BeaconAction.GetBeaconWithOverride -> loadBeacon(action.signature, askTabSelectedOverride = action.askTabSelectedOverride)
            is BeaconAction.OpenToSearch -> openBeaconToSearch(
                action.signature,
                action.searchTerm
            )
            is BeaconAction.OpenArticleLink -> openUrl(action.url)
            is BeaconAction.OpenArticle -> openArticleUrl(action.url)
            is BeaconAction.ArticlesClosed -> openHomeTab(action.destinationHomeTab)
            is BeaconAction.DoSearch -> handleSearch(action.query, action.page)
            is BeaconAction.Reset -> clearSearch()
            is BeaconAction.Dismissed -> onMessageSent()
            is BeaconAction.TabChange -> selectHomeTab(action.homeTab)
        }
    }

    /**
     * Marks a search as started before results arrive. For example, page 1 with "wifi" reduces
     * Term("wifi"), while page 2 reduces NextTermPage so the existing results can stay on screen.
     */
    private fun dispatchSearch(searchTerm: String, page: Int) {
        reduceSearchResult(
            if (page > 1) {
                SearchResult.NextTermPage
            } else {
                SearchResult.Term(searchTerm)
            }
        )
    }

    /**
     * Same paging rule as dispatchSearch: page 1 gives SearchError(query), later pages give
     * NextPageError.
     */
    private fun dispatchSearchError(query: String, page: Int) {
        reduceSearchResult(if (page > 1) SearchResult.NextPageError else SearchResult.SearchError(query))
    }

    private fun clearSearch() {
        reduceSearchResult(SearchResult.Clear)
    }

    /**
     * Opens the link directly through the external handler. openArticleUrl instead emits an
     * OpenUrl event and leaves the view to handle it.
     */
    private fun openUrl(url: String) {
        externalLinkHandler.openUrl(url)
    }

    private fun openArticleUrl(url: String) {
        sendViewEvent(HomeEvent.OpenUrl(url))
    }

    /**
     * Only AskAnswers has tabs. Choosing the tab that is already current does nothing, so no
     * refresh is started. Choosing a new tab stores it and refreshes, and that refresh posts a
     * state that carries the new currentTab.
     */
    private fun selectHomeTab(homeTab: HomeTab) {
        if (!this.hasHomeConfig()) {
            return
        }
        homeConfig.let {
            if (it is AskState.AskAnswers && it.currentTab != homeTab) {
                homeConfig = it.copy(currentTab = homeTab)
                refreshChatAvailability()
            }
        }
    }

    /**
     * With a config loaded, a SelectTab event is emitted only for a non-null destination. Without
     * a config, a LoadingState is posted instead.
     */
    private fun openHomeTab(destinationHomeTab: HomeTab?) {
        if (hasHomeConfig()) {
            destinationHomeTab?.also { sendViewEvent(HomeEvent.SelectTab(it)) }
        } else {
            postViewState(ViewState.LoadingState)
        }
    }

    /**
     * Setting showPreviousMessages makes reduceSearchResult show the Ask view even when
     * chatEnabled is false. Reducing Empty afterwards puts AskAnswers back on suggestions. This
     * needs homeConfig to be initialized, and it throws for AnswersOnly.
     */
    private fun onMessageSent() {
        val result = when (val currentState = homeConfig) {
            is AskState.AskAnswers -> currentState.copy(showPreviousMessages = true)
            is AskState.AskOnly -> currentState.copy(showPreviousMessages = true)
            is AskState.AnswersOnly -> throw IllegalStateException("Cannot send messages if AnswersOnly")
        }
        homeConfig = result
        reduceSearchResult(SearchResult.Empty)
    }

    private fun refreshChatAvailability() {
        // The view state is read once here and stays captured in the coroutine, so the posted
        // result is built from it even if the view changed while availability was being fetched.
        // Other states return early without cancelling the earlier job.
        val currentState = currentViewState() as? BeaconViewState
        if (currentState !is BeaconViewState.Ask && currentState !is BeaconViewState.Ready) {
            return
        }
        job?.cancel(HomeCancellation())
        job = scope.launch(uiContext) {
            val chatAgentsAvailable = chatAgentAvailabilityUseCase()
            // The casts below expect an Ask view to pair with an AskOnly config and a Ready view
            // with AskAnswers. A mismatch throws ClassCastException, which the scope's handler
            // turns into an ErrorState. Ready subtypes other than ReadySearch and ReadySuggestions
            // post nothing.
            val result = when (currentState) {
                is BeaconViewState.Ask -> {
                    val askOnly = homeConfig as AskState.AskOnly
                    homeConfig = askOnly.copy(
                        chatAgentsAvailable = chatAgentsAvailable
                    )
                    currentState.copy(chatAgentsAvailable = chatAgentsAvailable)
                }
                is BeaconViewState.ReadySearch -> {
                    val askAnswers = homeConfig as AskState.AskAnswers
                    homeConfig = askAnswers.copy(chatAgentsAvailable = chatAgentsAvailable)
                    // currentTab is read back from homeConfig so that a tab chosen through
                    // selectHomeTab reaches the view together with the availability change.
                    currentState.copy(
                        ask = currentState.ask.copy(chatAgentsAvailable = chatAgentsAvailable),
                        currentTab = (homeConfig as AskState.AskAnswers).currentTab,
                    )
                }
                is BeaconViewState.ReadySuggestions -> {
                    val askAnswers = homeConfig as AskState.AskAnswers
                    homeConfig = askAnswers.copy(chatAgentsAvailable = chatAgentsAvailable)
                    currentState.copy(
                        ask = currentState.ask.copy(chatAgentsAvailable = chatAgentsAvailable),
                        currentTab = (homeConfig as AskState.AskAnswers).currentTab
                    )
                }
                else -> return@launch
            }
            withContext(uiContext) {
                postViewState(result)
            }
        }
    }

    /**
     * Every call launches an independent coroutine with no cancellation. If an earlier page's
     * request finishes late, it can still reduce its result after a newer request has.
     */
    private fun handleSearch(query: String, page: Int) {
        scope.launch(uiContext) {
            dispatchSearch(query, page)
            // Search failures are caught here, so they post a SearchError or NextPageError state
            // rather than reaching the exception handler.
            try {
                val searchResult = withContext(ioContext) {
                    searchArticlesUseCase(query, page)
                }
                reduceSearchResult(searchResult)
            } catch (ex: Exception) {
                dispatchSearchError(query, page)
            }
        }
    }

    /**
     * Posts IdleState, then loads the config on IO and stops if that returns false. It next marks
     * the term as page 1 and runs the search. Unlike handleSearch, a failure here is not caught,
     * so it reaches the scope's handler and shows as ErrorState.
     */
    private fun openBeaconToSearch(signature: String, searchTerm: String) {
        postViewState(ViewState.IdleState)

        scope.launch(ioContext) {
            if (!loadHomeConfig(signature)) {
                return@launch
            }
            withContext(uiContext) {
                dispatchSearch(searchTerm, 1)
            }

            val searchResult = withContext(ioContext) {
                searchArticlesUseCase(searchTerm)
            }
            withContext(uiContext) {
                reduceSearchResult(searchResult)
            }
        }
    }

    /**
     * reduce only supplies signature and askTabSelectedOverride, so homeTab stays null and
     * showLoading stays true. A successful load reduces Empty, which shows the suggestions view
     * for AnswersOnly and AskAnswers.
     */
    private fun loadBeacon(signature: String, homeTab: HomeTab? = null, askTabSelectedOverride: Boolean = false, showLoading: Boolean = true) {
        scope.launch(uiContext) {
            if (showLoading) {
                postViewState(ViewState.IdleState)
            }
            withContext(ioContext) {
                if (loadHomeConfig(signature, homeTab, askTabSelectedOverride)) {
                    withContext(uiContext) {
                        reduceSearchResult(SearchResult.Empty)
                    }
                }
            }
        }
    }

    /**
     * Returns true only after homeConfig has been assigned. It returns false when a chat is
     * already active (after sending Loaded on the UI context), when the result is neither success
     * nor failure, and when anything is thrown. ConfigFailure is rethrown so it shares the catch
     * below. NoHomeContentException becomes NoContent, HomeCancellation is silent, and every other
     * throwable becomes ErrorState. Because Throwable is caught here, the scope's handler never
     * sees these errors.
     */
    private suspend fun loadHomeConfig(
        signature: String,
        homeTab: HomeTab? = null,
        askTabSelectedOverride: Boolean = false
    ): Boolean {
        try {
            return when (val result = getConfigUseCase()) {
                is GetConfigUseCase.ConfigResult.ConfigSuccess -> {
                    if (chatState.isChatActive()) {
                        withContext(uiContext) {
                            sendViewEvent(HomeEvent.Loaded)
                        }
                        return false
                    }
                    homeConfig = homeInitUseCase.loadHome(
                        signature,
                        homeTab,
                        askTabSelectedOverride,
                    )
                    return true
                }

                is GetConfigUseCase.ConfigResult.ConfigFailure -> throw result.cause
                else -> return false
            }
        } catch (ex: Throwable) {
            if (ex is NoHomeContentException) {
                postViewState(BeaconViewState.NoContent)
            } else if (ex !is HomeCancellation) {
                postViewState(ViewState.ErrorState(ex))
            }
            return false
        }
    }

    /**
     * Builds the view state from the current home config and the given search result.
     */
    private fun reduceSearchResult(searchResult: SearchResult) {
        // AskOnly ignores the search result: it shows Ask when chat is enabled or previous
        // messages are shown, and Idle otherwise. AnswersOnly shows suggestions for Empty or Clear
        // and a SearchAnswer for anything else.
        val state: BeaconViewState = when (val currentState = homeConfig) {
            is AskState.AskOnly -> {
                if (currentState.chatEnabled || currentState.showPreviousMessages) {
                    BeaconViewState.Ask(
                        currentState.showPreviousMessages,
                        currentState.chatAgentsAvailable,
                        currentState.agents.toAskAgents()
                    )
                } else {
                    BeaconViewState.Idle
                }
            }
            is AskState.AnswersOnly -> {
                if (searchResult == SearchResult.Empty || searchResult == SearchResult.Clear) {
                    BeaconViewState.Answer.SuggestionsAnswer(currentState.suggestions)
                } else {
                    BeaconViewState.Answer.SearchAnswer(searchResult)
                }
            }
            is AskState.AskAnswers -> {
                val askOnlyState = BeaconViewState.Ask(
                    currentState.showPreviousMessages,
                    currentState.chatAgentsAvailable,
                    currentState.agents.toAskAgents()
                )

                // Empty and Clear both show suggestions, but only Clear resets focusMode to
                // NEUTRAL. Any other result, such as Term("wifi"), produces ReadySearch with
                // SearchAnswer(Term("wifi")) and keeps the config's focusMode and currentTab.
                when (searchResult) {
                    SearchResult.Empty -> {
                        BeaconViewState.ReadySuggestions(
                            ask = askOnlyState,
                            result = BeaconViewState.Answer.SuggestionsAnswer(currentState.suggestions),
                            focusMode = currentState.focusMode,
                            currentTab = currentState.currentTab
                        )
                    }
                    SearchResult.Clear -> {
                        BeaconViewState.ReadySuggestions(
                            ask = askOnlyState,
                            result = BeaconViewState.Answer.SuggestionsAnswer(currentState.suggestions),
                            focusMode = FocusMode.NEUTRAL,
                            currentTab = currentState.currentTab
                        )
                    }
                    else -> {
                        BeaconViewState.ReadySearch(
                            ask = askOnlyState,
                            result = BeaconViewState.Answer.SearchAnswer(searchResult),
                            focusMode = currentState.focusMode,
                            currentTab = currentState.currentTab
                        )
                    }
                }
            }
        }

        // Normal results go through setState, while loading, idle and error states elsewhere use
        // postViewState.
        setState(state)
    }
}
