package app.gesture

import android.view.MotionEvent

object MotionEventUtils {
    /**
     * The event's x, or with [averageTouches] the mean x of its pointers.
     */
    fun getX(event: MotionEvent, averageTouches: Boolean): Float =
        if (averageTouches) average(event) { event.getX(it) } else event.x

    /**
     * The event's y, or with [averageTouches] the mean y of its pointers.
     */
    fun getY(event: MotionEvent, averageTouches: Boolean): Float =
        if (averageTouches) average(event) { event.getY(it) } else event.y

    /**
     * A pointer being lifted is left out, so the mean is already where the remaining pointers are.
     */
    private inline fun average(event: MotionEvent, coordinate: (Int) -> Float): Float {
        val lifted = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        var sum = 0f
        var count = 0
        for (i in 0 until event.pointerCount) {
            if (i != lifted) {
                sum += coordinate(i)
                count++
            }
        }
        return sum / count
    }
}
