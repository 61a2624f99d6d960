/*
 * Reduces actions against a previous state and publishes the new state through setState or
 * postState, each time flagged for whether the UI should update.
 */
package app.mvi

import android.os.Parcelable

interface StateReducer<A, S : Parcelable, E : Any> : EventDispatcher<E> {

    val initialState: S
    val currentState: S

    /**
     * Another name for currentState.
     */
    val state: S
        get() = currentState

    fun reduce(action: A, previousState: S)

    fun setState(viewState: S, updateUi: Boolean = true)

    fun S.applyState(updateUi: Boolean) {
        setState(this, updateUi)
    }

    fun S.postState(updateUi: Boolean = true)

    /**
     * Posts the specified [viewState] with updateUi left at true.
     */
    fun postState(viewState: S) {
        viewState.postState()
    }
}
