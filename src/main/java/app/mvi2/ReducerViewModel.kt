/*
 * Bridges a Reducer to live data. The reducer's states and events are forwarded into mediator live
 * data, and dispatch passes each action along with the current state.
 */
package app.mvi2

import app.effect.Effect
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData

class ReducerViewModel(
  private val reducer: Reducer
) : BaseViewModel() {
  private val stateLiveData = MediatorLiveData<ViewState>()
  private val effectLiveData = MediatorLiveData<Effect<ViewEvent>>()

  init {
    // Seeds the current state before wiring sources, so dispatch can read a non-null value right
    // away.
    state.setValue(reducer.state)
    state.addSource(reducer.states, ::onState)
    effects.addSource(reducer.events.asLiveData(), ::onEffect)
  }

  override val state: MediatorLiveData<ViewState>
    get() = stateLiveData

  override val effects: MediatorLiveData<Effect<ViewEvent>>
    get() = effectLiveData

  override fun observe(lifecycleOwner: LifecycleOwner) {
    lifecycleOwner.lifecycle.addObserver(reducer)
  }

  override fun dispatch(action: ViewAction) {
    reducer.reduce(action, state.value!!)
  }

  private fun onEffect(effect: Effect<ViewEvent>) {
    effects.setValue(effect)
  }

  private fun onState(state: ViewState) {
    if (state is ViewState.ErrorState) {
      // A cancellation error is rethrown instead of being shown as a state.
      if (state.isCancellation()) {
        throw state.exception
      }
    }

    this.state.setValue(state)
  }
}
