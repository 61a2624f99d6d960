/*
 * Reports whether the inherited error is a SearchError instance.
 */
package app.error

import app.mvi.ThrowableEffect
import search.SearchError

interface BeaconStateHolder : ThrowableEffect {
    fun isSearchState(): Boolean {
        return error is SearchError
    }
}
