package com.zalterio.camera

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Makes the [CameraView]s of the JavaScript camera component.
 */
class CameraViewManager : ViewManager<CameraView, Any>() {
  override fun getName() = "CameraView"

  override fun createViewInstance(reactContext: ReactApplicationContext) = CameraView(reactContext)
}
