package com.segmentanalyticsreactnative

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Stand-in for the analytics React Native package's native module (an outside npm package not
 * served here): registered under its name, with none of its methods.
 */
class AnalyticsReactNativeModule(reactContext: ReactApplicationContext) : NativeModule {
    override fun getName() = "AnalyticsReactNative"
}
