package com.zalterio.camera

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * The JavaScript-facing module of the device's cameras.
 */
class CameraDevicesManager(reactContext: ReactApplicationContext) : NativeModule {
  override fun getName() = "CameraDevices"
}
