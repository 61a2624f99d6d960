/*
 * Saves a view state into a Bundle and reads it back, returning null if there is none.
 */
package app.mvi

import android.os.Bundle
import android.os.Parcelable

interface ViewStateStore<S : Parcelable> {
    fun saveViewState(bundle: Bundle, viewState: S)
    fun restoreViewState(bundle: Bundle): S?
}
