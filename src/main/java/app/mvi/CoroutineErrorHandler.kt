/*
 * Receives an exception thrown in a coroutine, together with the reducer's name and the
 * coroutine's context.
 */
package app.mvi

import kotlin.coroutines.CoroutineContext

interface CoroutineErrorHandler {

    fun handleError(reducer: String, coroutineContext: CoroutineContext, exception: Throwable)
}
