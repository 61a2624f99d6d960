package app.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * A scope for work that outlives a screen, built on the given context.
 */
class ContextCoroutineScope(override val coroutineContext: CoroutineContext) : CoroutineScope
