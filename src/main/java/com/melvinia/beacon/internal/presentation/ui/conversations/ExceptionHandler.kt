package com.melvinia.beacon.internal.presentation.ui.conversations

import app.mvi2.ViewState
import logging.AppLogger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Coroutine exception handler for [ConversationsReducer]: logs uncaught exceptions
 * and posts them to the reducer as an error state.
 */
internal class ExceptionHandler(private val reducer : ConversationsReducer) : AbstractCoroutineContextElement(
    CoroutineExceptionHandler
), CoroutineExceptionHandler {
    /**
     * Reached for failures that escape executeUseCase's catch. The reducer is then given an
     * ErrorState from whichever thread the coroutine failed on.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        AppLogger.e(exception, "CoRoutineExceptionHandler Caught $exception")
        reducer.postViewState(ViewState.ErrorState(exception))
    }
}
