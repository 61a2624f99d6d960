package image.request

import org.junit.Assert.assertEquals
import org.junit.Test

class RequestParametersTest {

    @Test
    fun buildsIteratesAndMapsItsValues() {
        val params = RequestParameters.EMPTY.toBuilder().set("a", 1, "1").set("b", 2, null).build()

        assertEquals(listOf("a" to RequestParameters.Entry(1, "1"), "b" to RequestParameters.Entry(2, null)), params.toList())
        assertEquals(mapOf("a" to "1"), params.toValueMap())
        // a builder works on a copy: what it builds leaves the source as it was
        params.toBuilder().set("a", 3, "3").build()
        assertEquals(mapOf("a" to "1"), params.toValueMap())
    }
}
