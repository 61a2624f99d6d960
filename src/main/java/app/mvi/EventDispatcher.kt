/*
 * Pushes view events, optionally in a given scope; the push extension sends an event with no
 * scope.
 */
package app.mvi

import kotlinx.coroutines.CoroutineScope

interface EventDispatcher<E : Any> {
    fun pushEvent(viewEvent: E, coroutineScope: CoroutineScope? = null)

    fun E.push() {
        pushEvent(this)
    }
}
