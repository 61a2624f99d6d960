/*
 * Reads sample's generic parameter types by reflection and checks getRawClass on each kind: a
 * parameterized Map, a generic array, and the wildcard inside an out-projected list.
 */
package app.net

import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.ParameterizedType

class TypeExtensionsTest {

    @Suppress("unused", "UNUSED_PARAMETER")
    fun sample(map: Map<String, Int>, array: Array<List<String>>, list: MutableList<out CharSequence>) = Unit

    @Test
    fun rawClassOfParameterizedArrayAndWildcardTypes() {
        val (map, array, list) = javaClass.methods.single { it.name == "sample" }.genericParameterTypes

        assertEquals(Map::class.java, map.getRawClass())
        assertEquals(arrayOf<List<*>>().javaClass, array.getRawClass())
        // The out projection appears to Java as a wildcard whose upper bound is CharSequence, and
        // that bound is what getRawClass is expected to return.
        assertEquals(CharSequence::class.java, (list as ParameterizedType).actualTypeArguments[0].getRawClass())
    }
}
