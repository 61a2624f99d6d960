/*
 * Exposes focusing on a camera view to JavaScript; focus uses runBlocking to block the calling
 * thread until the view's focus call returns.
 */
package com.zalterio.camera

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.runBlocking

/**
 * The JavaScript-facing calls on a [CameraView].
 */
class CameraViewModule(reactContext: ReactApplicationContext) : NativeModule {
  override fun getName() = "CameraView"

  fun focus(view: CameraView, pointMap: ReadableMap) = runBlocking {
    view.focus(pointMap)
  }
}
