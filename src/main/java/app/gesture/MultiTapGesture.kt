/*
 * Recognizes a tap repeated a set number of times, and fails when the pointer drifts past a limit
 * or a timer expires. onTrackEvent measures drift from the touch-down point and banks it across
 * pointer changes. A down restarts the maxDuration timer, and an up counts a tap, then either
 * activates or waits maxDelay for the next tap. One main-thread Handler keeps at most one pending
 * timeout, which calls fail. Setters return the gesture for chaining, and resetConfig restores the
 * defaults.
 */
package app.gesture

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import kotlin.math.abs

class MultiTapGesture : BaseGesture<MultiTapGesture>() {
    private var startX = 0f
    private var startY = 0f
    private var accumulatedX = 0f
    private var accumulatedY = 0f
    private var currentX = 0f
    private var currentY = 0f

    init {
        setShouldCancelWhenOutside(true)
    }

    private var handler: Handler? = null
    private var tapCount = 0

    /**
     * Float.MIN_VALUE means the limit is unset, and hasMovedBeyondSlop skips each check whose
     * limit still holds it.
     */
    private var maxDeltaX = Float.MIN_VALUE
    private var maxDeltaY = Float.MIN_VALUE
    /**
     * Stored squared so no square root is needed; setMaxDistance(10f) stores 100f.
     */
    private var maxDistanceSquared = Float.MIN_VALUE
    private var maxDuration: Long = 500
    private var maxDelay: Long = 200
    private var numberOfTaps = 1
    private var minNumberOfPointers = 1

    /**
     * Highest pointer count seen so far, compared with minNumberOfPointers each time a tap ends.
     */
    private var maxPointerCount = 1

    private val timeoutRunnable = Runnable { onTimeout() }

    private fun onTimeout() {
        fail()
    }

    @Suppress("ComplexMethod")
    override fun onTrackEvent(
        event: MotionEvent,
        sourceEvent: MotionEvent,
    ) {
        val state = currentState()
        val action = sourceEvent.actionMasked

        // gesture not started yet
        if (state == STATE_UNDETERMINED) {
            startX = MotionEventUtils.getX(sourceEvent, true)
            startY = MotionEventUtils.getY(sourceEvent, true)
            accumulatedX = 0f
            accumulatedY = 0f
        }

        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // A pointer change can move the reported position, so the drift so far is banked and
            // the origin restarts at the new position; 5px of drift before a second finger lands
            // stays in accumulatedX.
            accumulatedX += currentX - startX
            accumulatedY += currentY - startY
            currentX = MotionEventUtils.getX(sourceEvent, true)
            currentY = MotionEventUtils.getY(sourceEvent, true)
            startX = currentX
            startY = currentY
        } else {
            currentX = MotionEventUtils.getX(sourceEvent, true)
            currentY = MotionEventUtils.getY(sourceEvent, true)
        }

        if (maxPointerCount < sourceEvent.pointerCount) {
            maxPointerCount = sourceEvent.pointerCount
        }

        // Checked before any state change, so drift fails the gesture even on the event that would
        // begin or complete it.
        if (hasMovedBeyondSlop()) {
            fail()
        } else {
            if (state == STATE_UNDETERMINED) {
                if (action == MotionEvent.ACTION_DOWN) {
                    begin()
                }

                restartTimeout()
            } else if (state == STATE_BEGAN) {
                // gesture already began
                when (action) {
                    MotionEvent.ACTION_DOWN -> restartTimeout()
                    // An up counts as a tap only after the gesture has begun.
                    MotionEvent.ACTION_UP -> scheduleTapCompletion()
                }
            }
        }
    }

    private fun scheduleTapCompletion() {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        } else {
            handler!!.removeCallbacksAndMessages(null)
        }

        // Each up adds a tap. Activation needs the count to match exactly and enough pointers to
        // have been seen; otherwise the next tap must come within maxDelay. With numberOfTaps 2,
        // the first up waits and the second activates.
        tapCount++

        if (tapCount == numberOfTaps && maxPointerCount >= minNumberOfPointers) {
            activate()
        } else {
            handler!!.postDelayed(timeoutRunnable, maxDelay)
        }
    }

    private fun hasMovedBeyondSlop(): Boolean {
        // Drift is the current segment plus banked drift, so accumulatedX 5 with current 3 right
        // of start gives 8.
        val offsetX = currentX - startX + accumulatedX
        if (maxDeltaX != Float.MIN_VALUE && abs(offsetX) > maxDeltaX) {
            return true
        }

        val offsetY = currentY - startY + accumulatedY
        if (maxDeltaY != Float.MIN_VALUE && abs(offsetY) > maxDeltaY) {
            return true
        }

        val distanceSquared = offsetX * offsetX + offsetY * offsetY
        return maxDistanceSquared != Float.MIN_VALUE && distanceSquared > maxDistanceSquared
    }

    private fun restartTimeout() {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        } else {
            handler!!.removeCallbacksAndMessages(null)
        }
        handler!!.postDelayed(timeoutRunnable, maxDuration)
    }

    override fun stopTimers() {
        handler?.removeCallbacksAndMessages(null)
    }

    override fun resetTapState() {
        tapCount = 0
        // Clears the count, pointer peak and pending timeout so a new sequence starts fresh.
        maxPointerCount = 0

        handler?.removeCallbacksAndMessages(null)
    }

    override fun end(force: Boolean) {
        super.end(force)
        finish()
    }

    //config
    override fun resetConfig() {
        super.resetConfig()

        maxDeltaX = Float.MIN_VALUE
        maxDeltaY = Float.MIN_VALUE
        maxDistanceSquared = Float.MIN_VALUE
        maxDuration = 500
        maxDelay = 200
        numberOfTaps = 1
        minNumberOfPointers = 1
    }

    fun setMaxDelay(maxDelayMs: Long): MultiTapGesture {
        maxDelay = maxDelayMs
        return this
    }

    fun setMaxDistance(maxDist: Float): MultiTapGesture {
        maxDistanceSquared = maxDist * maxDist
        return this
    }

    fun setMaxDuration(maxDurationMs: Long): MultiTapGesture {
        maxDuration = maxDurationMs
        return this
    }

    fun setDeltaX(deltaX: Float): MultiTapGesture {
        maxDeltaX = deltaX
        return this
    }

    fun setDeltaY(deltaY: Float): MultiTapGesture {
        maxDeltaY = deltaY
        return this
    }

    fun setMinNumberOfPointers(minNumberOfPointers: Int): MultiTapGesture {
        this.minNumberOfPointers = minNumberOfPointers
        return this
    }

    fun setNumberOfTaps(numberOfTaps: Int): MultiTapGesture {
        this.numberOfTaps = numberOfTaps
        return this
    }
}
