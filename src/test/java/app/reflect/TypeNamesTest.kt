/*
 * Checks that nameOf renders a field's generic type as its Java type name and returns the same
 * cached String instance on later calls, while TypeNamer.resolve does not.
 */
package app.reflect

import naming.TypeNamer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import types.TypeRef

class TypeNamesTest {

    /**
     * Exists only so that its generic type, List<String>, can be read by reflection.
     */
    private val names: List<String> = emptyList()

    @Test
    fun nameOfGivesTheTypeNameAndCachesIt() {
        val type = javaClass.getDeclaredField("names").genericType
        val name = TypeRef<List<String>>(type).nameOf()

        assertEquals("java.util.List<java.lang.String>", name)
        // resolve builds a new string each time; nameOf gives the cached one
        assertNotSame(name, TypeNamer.instance.resolve(TypeRef<List<String>>(type)))
        assertSame(name, TypeRef<List<String>>(type).nameOf())
    }
}
