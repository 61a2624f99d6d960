/*
 * Supplies React Native with the camera's native modules and its single view manager.
 */
package com.zalterio.camera

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class CameraPackage : ReactPackage {
  /**
   * Each call builds new module instances bound to the given context.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(
      CameraViewModule(reactContext),
      CameraDevicesManager(reactContext)
    )

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    listOf(
      CameraViewManager()
    )
}
