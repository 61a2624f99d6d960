/*
 * Logs any exception from a named reducer at error level through AppLogger, without rethrowing it,
 * and ignores the coroutine context.
 */
package app.error

import app.mvi.CoroutineErrorHandler
import logging.AppLogger
import kotlin.coroutines.CoroutineContext

class ReducerExceptionHandler : CoroutineErrorHandler {
    override fun handleError(
        reducer: String,
        coroutineContext: CoroutineContext,
        exception: Throwable
    ) {
        AppLogger.e(exception, "Reducer \"$reducer\" threw exception: $exception")
    }
}
