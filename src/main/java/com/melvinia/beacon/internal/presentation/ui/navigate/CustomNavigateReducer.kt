/*
 * Turns a beacon request into a background lookup and reports the outcome to the view. reduce
 * hands GetBeacon to loadBeacon, which launches a coroutine on the UI context, runs the use case
 * on the IO context and maps each result to either a one-shot view event or a posted view state.
 * Exceptions escaping that coroutine go to a shared handler that logs them and posts an error
 * state.
 */
package com.melvinia.beacon.internal.presentation.ui.navigate

import app.error.BeaconCommand
import app.mvi2.ViewAction
import app.mvi2.ViewState
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import usecase.CustomNavigateUseCase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import event.ScreenState
import app.mvi2.ViewEvent
import logging.AppLogger

internal class CustomNavigateReducer(
    private val customNavigateUseCase: CustomNavigateUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO,
) : BaseBeaconViewStateReducer() {

    /**
     * Catches exceptions that escape a launched coroutine, so a throwing use case ends as an
     * ErrorState rather than going unhandled.
     */
    private val exceptionHandler =
        CoroutineExceptionHandler { _, t ->
            AppLogger.e(t, "CoRoutineExceptionHandler Caught $t")
            postViewState(ViewState.ErrorState(t))
        }

    private val scope = GlobalScope + exceptionHandler

    override fun reduce(
        action: ViewAction,
        previousState: ViewState,
    ) {
        // Only GetBeacon starts work; any other action is ignored, and previousState is never
        // read.
        when (action) {
            is BeaconCommand.GetBeacon -> {
                loadBeacon(
                    screenSelector = action.screenSelector,
                    signature = action.signature,
                )
            }
        }
    }

    private fun loadBeacon(
        screenSelector: BeaconScreenSelector,
        signature: String,
    ) {
        // Launching on uiContext means the result handling below resumes on that context once
        // withContext returns.
        scope.launch(uiContext) {
            val result =
                withContext(ioContext) {
                    customNavigateUseCase(screenSelector, signature)
                }
            // Dismissed and Error change the posted state; every other outcome is sent as an
            // event.
            when (result) {
                is CustomNavigateUseCase.Result.Found -> sendViewEvent(ViewEvent.Ready)
                CustomNavigateUseCase.Result.NotFound -> sendViewEvent(ViewEvent.NotFound)
                is CustomNavigateUseCase.Result.Failure -> sendViewEvent(ViewEvent.Failure(result.cause))
                CustomNavigateUseCase.Result.Dismissed -> postViewState(ScreenState.Dismissed)
                is CustomNavigateUseCase.Result.Error -> postViewState(ViewState.ErrorState(result.cause))
                CustomNavigateUseCase.Result.Unavailable -> sendViewEvent(ViewEvent.Unavailable)
            }
        }
    }
}
