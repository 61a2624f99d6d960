package event

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.effect.Effect

/**
 * A stream of one-shot events: emit on the main thread, post from any thread.
 */
class EventChannel<T> {
    private val events = MutableLiveData<Effect<T>>()

    fun emit(event: T) {
        events.value = Effect(event)
    }

    fun post(event: T) {
        events.postValue(Effect(event))
    }

    fun asLiveData(): LiveData<Effect<T>> = events
}
