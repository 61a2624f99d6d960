package app.gesture

import android.view.MotionEvent

/**
 * A gesture recogniser's state machine. A gesture starts undetermined, begins, and then fails or
 * becomes active and ends; finish makes it ready for the next sequence. Subclasses read the
 * touches in [onTrackEvent].
 */
abstract class BaseGesture<T : BaseGesture<T>> {

    private var state = STATE_UNDETERMINED
    private var shouldCancelWhenOutside = false

    fun currentState(): Int = state

    @Suppress("UNCHECKED_CAST")
    fun setShouldCancelWhenOutside(shouldCancel: Boolean): T {
        shouldCancelWhenOutside = shouldCancel
        return this as T
    }

    /**
     * Hands a touch event to the gesture; a touch outside the view cancels it when it should.
     */
    fun handle(event: MotionEvent, sourceEvent: MotionEvent, isWithinBounds: Boolean = true) {
        if (shouldCancelWhenOutside && !isWithinBounds && state == STATE_BEGAN) {
            moveTo(STATE_CANCELLED)
            finish()
        } else {
            onTrackEvent(event, sourceEvent)
        }
        if (state == STATE_ACTIVE) end(false)
    }

    protected abstract fun onTrackEvent(event: MotionEvent, sourceEvent: MotionEvent)

    protected fun begin() = moveTo(STATE_BEGAN)

    protected fun activate() = moveTo(STATE_ACTIVE)

    protected fun fail() {
        moveTo(STATE_FAILED)
        finish()
    }

    /**
     * Ends an active or begun gesture; with [force] any other one too.
     */
    open fun end(force: Boolean) {
        if (force || state == STATE_BEGAN || state == STATE_ACTIVE) moveTo(STATE_END)
    }

    /**
     * Stops the timers and forgets the taps, so the next touch starts a new gesture.
     */
    protected fun finish() {
        stopTimers()
        resetTapState()
        state = STATE_UNDETERMINED
    }

    protected open fun stopTimers() {}

    protected open fun resetTapState() {}

    open fun resetConfig() {
        shouldCancelWhenOutside = false
    }

    /**
     * Told each change of state (new, previous), e.g. [STATE_END] when the gesture is recognised.
     */
    var stateListener: ((Int, Int) -> Unit)? = null

    private fun moveTo(newState: Int) {
        if (newState == state) return
        val previous = state
        state = newState
        stateListener?.invoke(newState, previous)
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
