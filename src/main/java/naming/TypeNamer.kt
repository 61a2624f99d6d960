/*
 * Names a type by its Java type name from a TypeRef, and makes concurrent maps for caching names;
 * one shared instance exists.
 */
package naming

import types.TypeRef
import java.util.concurrent.ConcurrentHashMap

/**
 * Names types, e.g. "java.util.List<java.lang.String>".
 */
class TypeNamer {
    fun newCache(): MutableMap<TypeRef<*>, String> = ConcurrentHashMap()

    fun resolve(ref: TypeRef<*>): String = ref.type.typeName

    companion object {
        val instance = TypeNamer()
    }
}
