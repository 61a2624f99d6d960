/*
 * Base for view models that expose state and one-off effects as mediator live data, with lifecycle
 * hookup and action dispatch.
 */
package app.mvi2

import app.effect.Effect
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
  abstract val state: MediatorLiveData<ViewState>
  abstract val effects: MediatorLiveData<Effect<ViewEvent>>
  abstract fun observe(lifecycleOwner: LifecycleOwner)
  abstract fun dispatch(action: ViewAction)
}
