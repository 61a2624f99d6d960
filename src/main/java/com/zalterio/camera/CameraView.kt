package com.zalterio.camera

import android.content.Context
import android.widget.FrameLayout

/**
 * The native view of the camera component, with the session of its camera.
 */
class CameraView(context: Context) : FrameLayout(context) {
  val cameraSession = CameraSession(CameraDevice())
}
