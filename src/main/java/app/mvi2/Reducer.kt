/*
 * Contract for a lifecycle-aware reducer that turns actions and the previous state into new
 * states.
 */
package app.mvi2

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleObserver

interface Reducer : ViewEventSource, LifecycleObserver {
  val state: ViewState
  val states: LiveData<ViewState>
  fun setState(viewState: ViewState)
  fun reduce(action: ViewAction, previousState: ViewState)

  fun ViewState.render() {
    setState(this)
  }
}
