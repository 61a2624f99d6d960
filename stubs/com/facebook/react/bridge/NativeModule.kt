package com.facebook.react.bridge

/**
 * Stand-in for React Native's NativeModule: a module the host exposes to JavaScript by its name.
 */
interface NativeModule {
    fun getName(): String
}
