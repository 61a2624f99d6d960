/*
 * Converts Labeled items into a React Native array of their label strings, keeping list order.
 */
package extensions

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import model.Labeled

fun List<Labeled>.toReadableArray() : ReadableArray {
    val array = Arguments.createArray()
    this.forEach {
        array.pushString(it.label())
    }

    return array
}
