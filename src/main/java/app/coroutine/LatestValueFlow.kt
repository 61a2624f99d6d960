package app.coroutine

import app.effect.Effect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * Holds the latest value as an [Effect]: a collector that starts late still gets it, once.
 */
class LatestValueFlow<T> {
    private val latest = MutableStateFlow<Effect<T>?>(null)

    fun emit(value: T) {
        latest.value = Effect(value)
    }

    fun flow(): Flow<Effect<T>> = latest.filterNotNull()
}
