package extensions

import android.graphics.Rect

/**
 * Computes a new rectangle of the original zoom by applying the scale [zoomFactor].
 * We do so by growing or shrinking the original area in relation to the computed zoom value.
 * As we can't predict the direction, we crop towards the center of the rectangle.
 */
internal fun Rect.cropForZoom(zoomFactor: Float): Rect {

    // Half extents after zoom. For example, width 1000 with factor 2 gives w = 250, a 500-wide
    // rect on the same center. Truncation may lose a pixel.
    val w = (this.width() / zoomFactor / 2).toInt()
    val h = (this.height() / zoomFactor / 2).toInt()

    return Rect(
        /* left   = */ this.centerX() - w,
        /* top    = */ this.centerY() - h,
        /* right  = */ this.centerX() + w,
        /* bottom = */ this.centerY() + h
    )
}
