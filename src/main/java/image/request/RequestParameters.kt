/*
 * Immutable map from key to an entry holding a value and an optional cache key. Changes go through
 * a Builder, which copies the map and builds a new instance.
 */
package image.request

class RequestParameters private constructor(private val map: Map<String, Entry>) :
	Iterable<Pair<String, RequestParameters.Entry>> {

    constructor() : this(emptyMap())

    fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    fun toValueMap(): Map<String, String> {
        return if (isEmpty()) {
            emptyMap()
        } else {
            // Entries without a cache key are dropped, so {a: (1, "k"), b: (2, null)} yields {a:
            // "k"}.
            map.mapNotNull { it.value.cacheKey?.let { cacheKey -> it.key to cacheKey } }
                .toMap()
        }
    }

    override fun iterator(): Iterator<Pair<String, Entry>> {
        return map.map { it.toPair() }.iterator()
    }

    fun toBuilder(): Builder {
        return Builder(this)
    }
    data class Entry(val value: Any?, val cacheKey: String?)

    class Builder(parameters: RequestParameters) {

	    private val map = parameters.map.toMutableMap()

	    fun set(key: String, value: Any?, cacheKey: String?) = apply {
		    map[key] = Entry(value, cacheKey)
	    }

	    /**
	     * toMap copies the builder's map, so later set calls on this builder leave the built
	     * instance unchanged.
	     */
	    fun build() = RequestParameters(map.toMap())
    }

    companion object {
	    @JvmField
	    val EMPTY = RequestParameters()
    }

	override fun toString(): String {
		return "Parameters(map=$map)"
	}

	override fun hashCode(): Int {
		return map.hashCode()
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		return other is RequestParameters && map == other.map
	}
}
