/*
 * Drives a two-tap gesture with synthetic down and up pairs, using Robolectric's paused
 * main-looper clock for the time between taps. The tests check three cases: a quick second tap
 * close to the first activates it, a 300 ms wait or a tap 45 px away fails it, and a tap after a
 * failure begins a new gesture.
 */
package app.gesture

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MultiTapGestureTest {
    private val gesture = MultiTapGesture().setNumberOfTaps(2).setMaxDistance(10f)

    private fun tap(x: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            gesture.handle(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 0f, 0))
        }
    }

    /**
     * Advances the paused main looper, which runs any delayed work the gesture posted; this is the
     * only thing that happens between the first tap and the FAILED check below.
     */
    private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun doubleTapWithinTheDelaysActivates() {
        tap(5f)
        pass(100)
        tap(6f)
        assertEquals(BaseGesture.STATE_ACTIVE, gesture.currentState())
    }

    @Test
    fun slowSecondTapFails() {
        tap(5f)
        pass(300)
        assertEquals(BaseGesture.STATE_FAILED, gesture.currentState())
        tap(5f)
        assertEquals(BaseGesture.STATE_BEGAN, gesture.currentState())
    }

    @Test
    fun secondTapTooFarFails() {
        tap(5f)
        // x moves from 5 to 50, which is 45 px and beyond the 10 px maximum distance set above.
        tap(50f)
        assertEquals(BaseGesture.STATE_FAILED, gesture.currentState())
    }
}
