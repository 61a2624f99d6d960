package com.facebook.react.bridge

/**
 * Stand-in for React Native's ReadableMap and WritableMap: a map passed between JavaScript and
 * native code.
 */
interface ReadableMap {
    fun getInt(name: String): Int

    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
    fun putInt(key: String, value: Int)
}
