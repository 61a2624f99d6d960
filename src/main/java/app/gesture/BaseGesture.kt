package app.gesture

import android.view.MotionEvent
import android.view.View

/**
 * Base of a gesture recogniser. The host passes it the touch events of [view]; a first pointer
 * down starts a new gesture, which moves from undetermined through began to active and end, or
 * to failed or cancelled.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseGesture<T : BaseGesture<T>> {
    var view: View? = null

    private var state = STATE_UNDETERMINED
    private var shouldCancelWhenOutside = false

    fun setShouldCancelWhenOutside(shouldCancel: Boolean): T {
        shouldCancelWhenOutside = shouldCancel
        return this as T
    }

    fun currentState(): Int = state

    fun handle(event: MotionEvent) {
        if (event.actionMasked == MotionEvent.ACTION_DOWN && state != STATE_BEGAN) {
            state = STATE_UNDETERMINED
            resetTapState()
        }
        if (state != STATE_UNDETERMINED && state != STATE_BEGAN) {
            return
        }
        if (shouldCancelWhenOutside && !isInsideView(event)) {
            end(true)
        } else {
            onTrackEvent(event, event)
        }
    }

    private fun isInsideView(event: MotionEvent): Boolean {
        val view = view ?: return true
        return event.x >= 0 && event.y >= 0 && event.x <= view.width && event.y <= view.height
    }

    protected abstract fun onTrackEvent(event: MotionEvent, sourceEvent: MotionEvent)

    protected open fun stopTimers() {}

    protected open fun resetTapState() {}

    /**
     * Restores the default settings; the host calls it before applying new ones.
     */
    open fun resetConfig() {
        shouldCancelWhenOutside = false
    }

    fun begin() {
        if (state == STATE_UNDETERMINED) {
            state = STATE_BEGAN
        }
    }

    fun activate() {
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN) {
            state = STATE_ACTIVE
        }
    }

    fun finish() {
        if (state == STATE_ACTIVE) {
            state = STATE_END
        }
    }

    fun fail() {
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN) {
            state = STATE_FAILED
            stopTimers()
        }
    }

    /**
     * The host stops tracking: a gesture not yet active is cancelled if [force], else it fails.
     */
    open fun end(force: Boolean) {
        stopTimers()
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN) {
            state = if (force) STATE_CANCELLED else STATE_FAILED
        }
    }

    companion object {
        const val STATE_UNDETERMINED = 0
        const val STATE_FAILED = 1
        const val STATE_BEGAN = 2
        const val STATE_CANCELLED = 3
        const val STATE_ACTIVE = 4
        const val STATE_END = 5
    }
}
