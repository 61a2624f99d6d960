package app.effect

/**
 * A one-shot event: its content is handed out once, so an observer that comes back (e.g. after a
 * configuration change) doesn't handle it again.
 */
open class Effect<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }

    fun peekContent(): T = content
}
