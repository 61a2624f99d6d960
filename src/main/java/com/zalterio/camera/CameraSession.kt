package com.zalterio.camera

import android.graphics.Point

/**
 * The camera session of one [CameraView]: passes its requests on to the camera device.
 */
class CameraSession(val device: CameraDevice) {
  suspend fun focusAt(x: Int, y: Int) {
    device.focus(Point(x, y))
  }
}
