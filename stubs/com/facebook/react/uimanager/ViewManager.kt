package com.facebook.react.uimanager

import android.view.View
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Stand-in for React Native's ViewManager: makes the native views of one JavaScript component.
 * [C] is the layout node the host keeps for each view; this stand-in keeps none.
 */
abstract class ViewManager<T : View, C> {
    abstract fun getName(): String

    abstract fun createViewInstance(reactContext: ReactApplicationContext): T
}
