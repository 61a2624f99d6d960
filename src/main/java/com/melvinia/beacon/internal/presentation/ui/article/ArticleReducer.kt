/*
 * Drives an article screen whose state is a stack of article detail states held inside an
 * ArticleViewState. reduce turns each ArticleAction into a coroutine or a direct step. Coroutines
 * start on uiContext and move fetches and ratings to ioContext. Each stack change reads the
 * current stack from the base reducer's LiveData, builds a new list with mergeArticleState or
 * removeLastArticle, and writes it back through publishStates. The ArticleStateStore is kept in
 * step with the stack: merges put or retain states, and pops release them. Screen exits leave as
 * ScreenResult events through dispatch.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import my.ArticleDetailState
import my.ArticleStateStore
import my.ScreenResult
import app.error.ArticleAction
import app.error.ArticleViewState
import app.common.ExternalLinkOpener
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import datastore.BeaconDatastore
import home.HomeTab
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import logging.AppLogger
import app.mvi2.ViewAction
import app.mvi2.ViewState
import openlink.OpenLinkUseCase
import usecase.GetArticleDetailsUseCase
import usecase.RateArticleUseCase

internal class ArticleReducer(
	private val getArticleDetailsUseCase: GetArticleDetailsUseCase,
	private val rateArticleUseCase: RateArticleUseCase,
	private val externalLinkHandler: ExternalLinkOpener,
	private val openLinkUseCase: OpenLinkUseCase,
	beaconDataStore: BeaconDatastore,
	private val articleMemoryCache: ArticleStateStore = ArticleStateStore(),
	private val uiContext: CoroutineContext = Dispatchers.Main,
	private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer () {

	/**
	 * Passing CoroutineExceptionHandler (its Key companion) registers this element as the scope's
	 * handler. An exception that escapes a coroutine launched below is logged, and the screen is
	 * switched to ErrorState.
	 */
	private val exceptionHandler = ReducerExceptionHandler(CoroutineExceptionHandler, this)
	private val coroutineScope = GlobalScope + exceptionHandler

	init {
		// The screen is docs-only if Ask is disabled or unavailable. This state is posted, not
		// set, so publishStates drops stack updates until the main thread applies it.
		val onlyDocs = !beaconDataStore.isAskEnabled() || !beaconDataStore.isAskAvailable()
		postViewState(ArticleViewState(isDocsOnly = onlyDocs))
	}

	override fun reduce(action: ViewAction, previousState: ViewState) {
		// KeepSearching and TalkToUs close the screen with the Answer or Ask tab as the result.
		// Any action not listed falls back to ContentState.
		when (action) {
			is ArticleAction.Dismiss -> popArticle()
			is ArticleAction.OpenArticle -> loadArticle(action.articleId)
			is ArticleAction.Retry -> reloadLastArticle()
			is ArticleAction.OpenArticleLink -> openLink(action.url, action.linkedArticleUrls)
			is ArticleAction.SendPositiveRating -> rateArticleHelpful(action.articleId)
			is ArticleAction.SendNegativeRating -> rateArticleNotHelpful(action.articleId)
			is ArticleAction.KeepSearching -> dispatch(ScreenResult.CloseScreenWithRatingResult(HomeTab.ANSWER))
			is ArticleAction.TalkToUs -> dispatch(ScreenResult.CloseScreenWithRatingResult(HomeTab.ASK))
			else -> setState(ViewState.ContentState)
		}
	}

	private fun rateArticleHelpful(articleId: String) {
		rateAnswer(RateArticleUseCase.Rating.Helpful(articleId))
	}

	/**
	 * Marks the top article as sending feedback, runs the rating off the main thread, then records
	 * the outcome. applyFeedback changes only the top stack entry, and only if it is a Success.
	 */
	private fun rateAnswer(input: RateArticleUseCase.Rating) {
		coroutineScope.launch(uiContext) {
			val feedbackInfo = ArticleDetailState.Success.ArticleFeedbackInfoUiState(isSendingFeedback = true)
			applyFeedback(feedbackInfo)
			val result = withContext(ioContext) {
				rateArticleUseCase.execute(input)
			}
			val hasErrorSendingFeedback = result !is RateArticleUseCase.Result.Success
			val feedbackInfoUi = ArticleDetailState.Success.ArticleFeedbackInfoUiState(
				isSendingFeedback = false,
				errorSendingFeedback = hasErrorSendingFeedback,
				ignoreError = input is RateArticleUseCase.Rating.NotHelpful
			)
			applyFeedback(feedbackInfoUi)
			if (!hasErrorSendingFeedback) {
				// Refetches so the page reflects the rating. Loading is off, so the article stays
				// visible instead of being replaced by a spinner.
				loadArticle(input.articleId, true, false)
			}
		}
	}

	private fun loadArticle(
		articleId: String,
		forceUpdate: Boolean = false,
		showLoading: Boolean = true
	) {
		coroutineScope.launch(uiContext) {
			// forceUpdate skips the cache, so Retry and post-rating reloads always fetch.
			val currentState = if (forceUpdate) {
				null
			} else {
				articleMemoryCache.getDetailsState(articleId)
			}
			val articles = if (currentState != null) {
				// A cache hit calls retain instead of putState and publishes without any fetch.
				mergeArticleState(currentArticles, currentState.copy(), fromCache = true)
			} else {
				// Example: with stack [A] and a cache miss for B, [A, Loading(B)] is shown first.
				// The fetched state for B then replaces that entry, because B is on top.
				if (showLoading) {
					mergeArticleState(currentArticles, ArticleDetailState.Loading(articleId)).also {
						publishStates(it)
					}
				}
				withContext(ioContext) {
					val viewState = when (val result = getArticleDetailsUseCase.execute(articleId)) {
						is GetArticleDetailsUseCase.Result.Success -> ArticleDetailState.Success(result.article)
						is GetArticleDetailsUseCase.Result.NotFound -> ArticleDetailState.NotFound(articleId)
						is GetArticleDetailsUseCase.Result.Error -> ArticleDetailState.LoadingError(articleId)
					}
					// currentArticles is read after the fetch, so stack changes made meanwhile are
					// kept; an article dismissed meanwhile is not put back.
					if (currentArticles.none { it.articleId == articleId }) null
					else mergeArticleState(currentArticles, viewState)
				}
			}
			// A null result means the article was popped during the fetch, so nothing is
			// published.
			articles?.let { publishStates(it) }
		}
	}

	private fun lastArticleState(): ArticleDetailState? {
		return currentArticles.lastOrNull()
	}

	private val currentArticles: List<ArticleDetailState>
		get() = loadedState()?.articles.orEmpty()

	private fun loadedState(): ArticleViewState? {
		return currentViewState() as? ArticleViewState
	}

	private fun rateArticleNotHelpful(articleId: String) {
		rateAnswer(RateArticleUseCase.Rating.NotHelpful(articleId))
	}

	private fun reloadLastArticle() {
		lastArticleState()?.articleId?.let { articleId ->
			loadArticle(articleId, true)
		}
	}

	private fun popArticle() {
		// Popping the last article leaves the stack empty and closes the screen with Dismissed.
		// The empty list is still published.
		removeLastArticle(currentArticles) {
			dispatch(ScreenResult.Dismissed)
		}.also {
			publishStates(it)
		}
	}

	private fun removeLastArticle(
		articles: List<ArticleDetailState>,
		onTheLastArticleEmpty: () -> Unit
	): List<ArticleDetailState> {
		val copy = articles.toMutableList()
		if (copy.isNotEmpty()) {
			val removeLastArticleReference = copy.removeAt(copy.lastIndex)
			articleMemoryCache.release(removeLastArticleReference.articleId)
		}
		// This is also reached when the stack is already empty, so a pop on an empty stack
		// dismisses too.
		if (copy.isEmpty()) {
			onTheLastArticleEmpty()
		}
		return copy
	}

	/**
	 * If the incoming state has the same id as the top entry, it replaces that entry; otherwise it
	 * is pushed. For example, [A, B] with B' gives [A, B'], and [A, B] with C gives [A, B, C].
	 */
	private fun mergeArticleState(
		articles: List<ArticleDetailState>,
		articleState: ArticleDetailState,
		fromCache: Boolean = false
	): MutableList<ArticleDetailState> {
		val articleId = articleState.articleId
		if (fromCache) {
			articleMemoryCache.retain(articleId)
		} else {
			articleMemoryCache.putState(articleState)
		}
		var copy = articles.toMutableList()
		val isFromTheSameArticle = articleId == copy.lastOrNull()?.articleId
		if (isFromTheSameArticle) {
			copy[copy.lastIndex] = articleState
		} else {
			copy.add(articleState)
		}
		// A freshly fetched Success for an id that the cache does not report as a single reference
		// causes every entry to be replaced by the cache's state for its id. Entries the cache has
		// no state for are dropped.
		if (!fromCache && articleState is ArticleDetailState.Success) {
			val isOnlyRootRef = articleMemoryCache.isSingleReference(articleId)
			if (!isOnlyRootRef) {
				// Rebuild the stack from the states held in the cache
				copy = copy.mapNotNull {
					articleMemoryCache.getState(it.articleId)
				}.toMutableList()
			}
		}
		return copy
	}

	private fun publishStates(articleState: List<ArticleDetailState>) {
		// Updates are dropped while the current state is not an ArticleViewState, such as loading
		// or error. The copy keeps isDocsOnly.
		loadedState()?.let { current ->
			setState(current.copy(articles = articleState))
		}
	}

	private fun applyFeedback(feedbackInfo: ArticleDetailState.Success.ArticleFeedbackInfoUiState) {
		val articleState = lastFeedbackState()
		articleState?.let {
			val updated = it.copy(
				feedbackInfo = feedbackInfo
			)
			val snapshot = currentArticles
			val articles = mergeArticleState(snapshot, updated)
			publishStates(articles)
		}
	}

	private fun lastFeedbackState(): ArticleDetailState.Success? {
		return lastArticleState() as? ArticleDetailState.Success
	}

	private fun openLink(url: String, map: Map<String, String>) {
		// A link resolves to another article pushed onto the stack, an external URL, or a close of
		// the screen.
		when (val result = openLinkUseCase.resolve(url, map)) {
			is OpenLinkUseCase.Result.Article -> {
				loadArticle(result.articleId)
			}
			is OpenLinkUseCase.Result.ExternalLink -> {
				externalLinkHandler.openUrl(result.url)
			}
			is OpenLinkUseCase.Result.CloseScreen -> {
				dispatch(ScreenResult.Closed)
			}
		}
	}

	private class ReducerExceptionHandler(
		key: CoroutineExceptionHandler.Key,
		private val reducer: ArticleReducer
	) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

		override fun handleException(context: CoroutineContext, exception: Throwable) {
			AppLogger.e(exception, "CoRoutineExceptionHandler Caught $exception")
			// This posts rather than sets, because the handler may run off the main thread.
			reducer.postViewState(ViewState.ErrorState(exception))
		}
	}
}
