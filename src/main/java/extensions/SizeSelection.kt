package extensions

import android.util.Size

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Returns the size closest to the given [size]. If none is given, the largest.
 */
internal fun List<Size>.findClosestSize(size: Size?): Size {
    size?.let {
        // Distance is the sum of width and height differences. For a 1280x720 target, 1280x960
        // scores 240 and beats 1920x1080 at 1000. An empty list throws.
        return this.minBy {
            abs(it.width - size.width) + abs(it.height - size.height)
        }
    } ?: return this.maxBy { it.width * it.height }
}

/**
 * Returns the larger value of [width] and [height].
 */
internal fun Size.maxDimension(): Int = max(width, height)

/**
 * Returns the smaller value of [width] and [height].
 */
internal fun Size.minDimension(): Int = min(width, height)
