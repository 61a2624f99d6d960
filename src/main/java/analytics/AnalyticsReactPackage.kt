/*
 * Registers the analytics native module with React Native. Each call creates one
 * AnalyticsReactNativeModule bound to the given context, and the package adds no view managers.
 */
package analytics

import android.content.pm.PackageManager

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.segmentanalyticsreactnative.AnalyticsReactNativeModule

import java.util.Arrays

class AnalyticsReactPackage : ReactPackage {
  @Throws(PackageManager.NameNotFoundException::class)
  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
    // Arrays.asList returns a fixed-size list, so adding or removing modules from it throws at
    // runtime.
    return Arrays.asList<NativeModule>(AnalyticsReactNativeModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
