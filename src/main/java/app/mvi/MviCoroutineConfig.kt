/*
 * Groups the dispatcher provider, the app coroutine scope and an optional error handler for MVI
 * coroutines.
 */
package app.mvi

import app.coroutine.ContextCoroutineScope
import app.coroutine.DispatcherProvider

data class MviCoroutineConfig(
    private val dispatcherProvider: DispatcherProvider,
    val appCoroutineScope: ContextCoroutineScope,
    val coroutineExceptionHandler: CoroutineErrorHandler?
)
