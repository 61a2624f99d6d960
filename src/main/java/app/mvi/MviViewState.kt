/*
 * Pairs a state with whether observers should render it; by default they do.
 */
package app.mvi

import android.os.Parcelable

data class MviViewState<S : Parcelable>(
    val viewState: S,
    val updateUi: Boolean = true
)
