/*
 * Ties a view to its view model: binding adds the reducer as a lifecycle observer, then renders
 * each state flagged for a UI update and passes effects to reactTo. Both observations are tied to
 * the lifecycle owner, so LiveData delivers them only while that owner is active.
 */
package app.mvi

import android.os.Parcelable
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.effect.EffectObserver

interface MviView<A : Any, S : Parcelable, E : Any> {

    val containerView: View

    val viewModel: MviViewModel<A, S, E>

    fun render(state: S)

    fun reactTo(event: E)

    fun bind(lifecycleOwner: LifecycleOwner) {
        viewModel.bindLifecycle(lifecycleOwner)
        viewModel.viewState.observe(lifecycleOwner) {
            // Only render states that ask for a UI update
            if (it.updateUi) {
                render(it.viewState)
            }
        }
        viewModel.effects.observe(lifecycleOwner, EffectObserver(::reactTo))
    }
}
