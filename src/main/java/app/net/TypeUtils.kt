package app.net

import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Type helpers of the JSON codec, which is Moshi.
 */
object TypeUtils {
    /**
     * A parameterized type gives its raw class, an array type an array of its component's raw
     * class, a wildcard its upper bound's, a type variable Object.
     */
    @JvmStatic
    fun getRawType(type: Type): Class<*> = Types.getRawType(type)
}
