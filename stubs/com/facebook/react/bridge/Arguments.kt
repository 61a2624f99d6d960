/*
 * Makes writable arrays and maps held in plain Java collections, where React Native's Arguments
 * makes native-backed ones.
 */
package com.facebook.react.bridge

/**
 * Stand-in for React Native's Arguments: makes the writable arrays and maps, kept in plain
 * collections.
 */
object Arguments {
    @JvmStatic
    fun createArray(): WritableArray = PlainArray()

    @JvmStatic
    fun createMap(): WritableMap = PlainMap()

    private class PlainArray : WritableArray {
        private val values = ArrayList<String?>()

        override fun size() = values.size

        override fun getString(index: Int) = values[index]

        override fun pushString(value: String?) {
            values.add(value)
        }
    }

    private class PlainMap : WritableMap {
        private val values = HashMap<String, Any?>()

        override fun getInt(name: String) =
            values[name] as? Int ?: throw NoSuchElementException("No int for key $name")

        override fun hasKey(name: String) = values.containsKey(name)

        override fun getString(name: String) = values[name] as String?

        override fun getMap(name: String) = values[name] as ReadableMap?

        override fun toHashMap() = HashMap(values)

        override fun putInt(key: String, value: Int) {
            values[key] = value
        }

        override fun putString(key: String, value: String?) {
            values[key] = value
        }

        override fun putMap(key: String, value: ReadableMap?) {
            values[key] = value
        }
    }
}
