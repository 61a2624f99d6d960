/*
 * Memoizes type names resolved by TypeNamer in a cache shared by the whole file.
 */
package app.reflect

import naming.TypeNamer
import types.TypeRef

// Names already computed, keyed by type
private val nameCache = TypeNamer.instance.newCache()

fun TypeRef<*>.nameOf(): String = nameCache[this] ?: this.computeName()

/**
 * Always resolves again and overwrites any cached entry.
 */
fun TypeRef<*>.computeName(): String = TypeNamer.instance.resolve(this).also {
    nameCache.put(this, it)
}
