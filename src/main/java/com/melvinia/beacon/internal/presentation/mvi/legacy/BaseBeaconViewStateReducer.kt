/*
 * Keeps the current ViewState in a MutableLiveData and sends one-off ViewEvents through an
 * EventChannel. Subclasses write state synchronously with setState, which LiveData requires on the
 * main thread, or from any thread with postViewState. The fixed LoadingState from `state` stands
 * in until a value is set.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.MutableLiveData
import event.EventChannel
import app.mvi2.Reducer
import app.mvi2.ViewEvent
import app.mvi2.ViewState

internal abstract class BaseBeaconViewStateReducer : Reducer, DefaultLifecycleObserver {

	private val viewStateLiveData = MutableLiveData<ViewState>()
	private val viewEventChannel = EventChannel<ViewEvent>()

	override val state: ViewState
		get() = ViewState.LoadingState

	override fun dispatch(viewEvent: ViewEvent) {
		viewEventChannel.emit(viewEvent)
	}

	override val events: EventChannel<ViewEvent>
		get() = viewEventChannel

	fun currentViewState(): ViewState {
		// A value sent with postViewState only shows up here once the main thread has applied it;
		// until then this returns LoadingState.
		return viewStateLiveData.value ?: state
	}

	override fun setState(viewState: ViewState) {
		viewStateLiveData.value = viewState
	}

	override val states: MutableLiveData<ViewState>
		get() = viewStateLiveData

	fun sendViewEvent(viewEvent: ViewEvent) = viewEventChannel.post(viewEvent)

	fun postViewState(viewState: ViewState) = viewStateLiveData.postValue(viewState)
}
