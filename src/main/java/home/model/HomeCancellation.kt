package home.model

import kotlinx.coroutines.CancellationException

/** Cancels an earlier home job that a newer one replaces; not an error. */
class HomeCancellation : CancellationException()
