package com.facebook.react.bridge

/**
 * Stand-in for React Native's ReadableArray and WritableArray: an array passed between
 * JavaScript and native code.
 */
interface ReadableArray {
    fun size(): Int

    fun getString(index: Int): String?
}

interface WritableArray : ReadableArray {
    fun pushString(value: String?)
}
