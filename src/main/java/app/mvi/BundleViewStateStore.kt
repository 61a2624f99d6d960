/*
 * Stores one Parcelable view state for each class id in a Bundle, under a key made by adding a
 * prefix to that id.
 */
package app.mvi

import android.os.Bundle
import android.os.Parcelable

class BundleViewStateStore<S : Parcelable>(classId: String) : ViewStateStore<S> {

    private companion object {
        private const val MVI_SAVED_STATE_PREFIX = "MVI_SAVED_STATE_"
    }

    /**
     * For example, class id "Home" gives the key MVI_SAVED_STATE_Home.
     */
    private val key = "$MVI_SAVED_STATE_PREFIX$classId"

    override fun saveViewState(bundle: Bundle, viewState: S) {
        bundle.putParcelable(key, viewState)
    }

    override fun restoreViewState(bundle: Bundle): S? {
        val value = bundle[key]
        // A missing key or a value that is not Parcelable both give null.
        return if (value is Parcelable) {
            @Suppress("UNCHECKED_CAST")
            value as? S
        } else {
            null
        }
    }
}
