package app.gesture

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiTapGestureTest {

    private fun MultiTapGesture.touch(action: Int, x: Float = 10f) {
        val event = MotionEvent.obtain(0L, 0L, action, x, 10f, 0)
        handle(event, event)
        event.recycle()
    }

    @Test
    fun recognisesADoubleTapAndFailsOnMovement() {
        val states = mutableListOf<Int>()
        val gesture = MultiTapGesture().setNumberOfTaps(2).setMaxDistance(5f)
        gesture.stateListener = { state, _ -> states += state }

        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
            .forEach { gesture.touch(it) }
        assertEquals(listOf(BaseGesture.STATE_BEGAN, BaseGesture.STATE_ACTIVE, BaseGesture.STATE_END), states)

        states.clear()
        gesture.touch(MotionEvent.ACTION_DOWN)
        gesture.touch(MotionEvent.ACTION_MOVE, x = 30f)
        assertEquals(listOf(BaseGesture.STATE_BEGAN, BaseGesture.STATE_FAILED), states)
    }
}
