package com.zalterio.camera

import android.graphics.Point

/**
 * Stand-in for the camera hardware behind a session (no camera here): it takes the point to
 * focus on and keeps it as its focus point.
 */
class CameraDevice {
    var focusPoint: Point? = null
        private set

    suspend fun focus(point: Point) {
        focusPoint = point
    }
}
