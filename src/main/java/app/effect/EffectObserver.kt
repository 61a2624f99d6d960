package app.effect

import androidx.lifecycle.Observer

/**
 * Passes each effect's content to [onEffect] the first time it is observed.
 */
class EffectObserver<T>(private val onEffect: (T) -> Unit) : Observer<Effect<T>> {
    override fun onChanged(value: Effect<T>) {
        value.getContentIfNotHandled()?.let(onEffect)
    }
}
