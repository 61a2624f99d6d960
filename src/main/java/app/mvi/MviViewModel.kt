/*
 * Connects a reducer to the UI by mirroring its state and effects into MediatorLiveData, passing
 * each action to it along with the latest state, and delegating Bundle saving and restoring to it.
 * An effect whose content is a fatal ThrowableEffect is rethrown instead of being emitted.
 */
package app.mvi

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.effect.Effect
import com.melvinia.common.mvi.MviReducer

open class MviViewModel<A : Any, S : Parcelable, E : Any>(
    private val reducer: MviReducer<A, S, E>
) : ViewModel() {

    init {
        // This block runs before the properties below are created, so the reducer already has the
        // scope when its LiveData is wired up.
        reducer.attachScope(viewModelScope)
    }

    val viewState = MediatorLiveData<MviViewState<S>>()
    val effects = MediatorLiveData<Effect<E>>()

    init {
        // Seeding the initial state means the non-null read in dispatchAction holds even before
        // the reducer emits anything.
        viewState.value = MviViewState(reducer.initialState)
        viewState.addSource(reducer.viewState) { viewState.value = it }
        effects.addSource(reducer.effects) { handleEffect(it) }
    }

    open fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(reducer)
    }

    open fun dispatchAction(action: A) {
        reducer.reduce(action, viewState.value!!.viewState)
    }

    open fun saveState(bundle: Bundle) {
        reducer.saveState(bundle)
    }

    open fun restoreState(bundle: Bundle) {
        reducer.restoreState(bundle)
    }

    private fun handleEffect(effect: Effect<E>) {

        // Rethrow an effect's Throwable if it is fatal - else emit as effect
        val content = effect.peekContent()
        if (content is ThrowableEffect && content.isFatal) {
            throw content.error
        }

        effects.value = effect
    }
}
