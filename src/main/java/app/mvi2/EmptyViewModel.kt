/*
 * View model with no behavior: this class never sets its state or effect live data, and observe
 * and dispatch do nothing.
 */
package app.mvi2

import app.effect.Effect
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData

class EmptyViewModel : BaseViewModel() {
  private val stateLiveData = MediatorLiveData<ViewState>()
  private val effectLiveData = MediatorLiveData<Effect<ViewEvent>>()

  override val state: MediatorLiveData<ViewState>
    get() = stateLiveData

  override val effects: MediatorLiveData<Effect<ViewEvent>>
    get() = effectLiveData

  override fun observe(lifecycleOwner: LifecycleOwner) {/* ignore */
  }

  override fun dispatch(action: ViewAction) {/* ignore */
  }
}
