/*
 * Checks three camera helpers under Robolectric: centered cropping for a zoom factor, picking a
 * size close to a target, and copying labeled items into a bridge array in order.
 */
package extensions

import android.graphics.Rect
import android.util.Size
import model.Labeled
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraExtensionsTest {
    @Test
    fun cropForZoomShrinksTowardsTheCenter() {
        // At zoom 2 the 1000x600 rect keeps half of each side, 500x300, so its left is
        // (1000-500)/2 = 250 and its top is (600-300)/2 = 150.
        assertEquals(Rect(250, 150, 750, 450), Rect(0, 0, 1000, 600).cropForZoom(2f))
    }

    @Test
    fun findClosestSizeTakesTheSmallestDifferenceOrTheLargest() {
        val sizes = listOf(Size(1920, 1080), Size(1280, 960), Size(640, 480))
        assertEquals(Size(1280, 960), sizes.findClosestSize(Size(1280, 720)))
        // With no target, the 1920x1080 size is expected.
        assertEquals(Size(1920, 1080), sizes.findClosestSize(null))
    }

    @Test
    fun toReadableArrayKeepsTheLabelsInOrder() {
        val array = listOf("b", "a", "c").map { object : Labeled { override fun label() = it } }.toReadableArray()
        assertEquals(listOf("b", "a", "c"), (0 until array.size()).map { array.getString(it) })
    }
}
