package app.gesture

import android.view.MotionEvent

object MotionEventUtils {
    /**
     * The x of the last pointer, or with [averageTouches] the mean x of the pointers still down
     * (a pointer going up is left out).
     */
    fun getX(event: MotionEvent, averageTouches: Boolean): Float =
        position(event, averageTouches) { event.getX(it) }

    fun getY(event: MotionEvent, averageTouches: Boolean): Float =
        position(event, averageTouches) { event.getY(it) }

    private inline fun position(event: MotionEvent, averageTouches: Boolean, at: (Int) -> Float): Float {
        if (!averageTouches) return at(event.pointerCount - 1)
        val lifted = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        var sum = 0f
        var count = 0
        for (i in 0 until event.pointerCount) {
            if (i != lifted) {
                sum += at(i)
                count++
            }
        }
        return if (count > 0) sum / count else at(0)
    }
}
