package types

import java.lang.reflect.Type

/**
 * A type key: T's Java type, with its type arguments.
 */
data class TypeRef<T>(val type: Type)
