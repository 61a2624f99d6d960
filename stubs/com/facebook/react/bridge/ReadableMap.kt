package com.facebook.react.bridge

/**
 * Stand-in for React Native's ReadableMap and WritableMap: a map passed between JavaScript and
 * native code.
 */
interface ReadableMap {
    fun hasKey(name: String): Boolean

    fun getInt(name: String): Int

    fun getString(name: String): String?

    fun getMap(name: String): ReadableMap?

    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
    fun putInt(key: String, value: Int)

    fun putString(key: String, value: String?)

    fun putMap(key: String, value: ReadableMap?)
}
