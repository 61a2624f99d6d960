/*
 * Wraps one Moshi instance with Kotlin reflection support; the companion's shared instance backs
 * the static adapter helper, mapper and parserFor.
 */
package app.attributes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

/**
 * The SDK's one JSON codec, on Moshi. Also known as JsonParser and JsonMapper.
 */
class JsonCodec(
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
) {
    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    /**
     * Builds a parameterized type such as List<T> from the raw class and its arguments; the
     * adapter is typed Any, so callers cast its result.
     */
    fun adapter(raw: Class<*>, vararg typeArguments: Type): JsonAdapter<Any> =
        moshi.adapter(Types.newParameterizedType(raw, *typeArguments))

    fun interface JsonDeserializer<T> {
        fun parse(json: String): T?
    }

    companion object {
        val instance = JsonCodec()
        /**
         * Another name for instance; both give the same object.
         */
        val mapper: JsonCodec get() = instance

        fun adapter(raw: Class<*>, vararg typeArguments: Type): JsonAdapter<Any> =
            instance.adapter(raw, *typeArguments)

        fun <T> parserFor(type: Class<T>): JsonDeserializer<T> {
            val adapter = instance.adapter(type)
            // Moshi's fromJson returns null for a JSON null, hence the nullable parse; malformed
            // JSON throws instead.
            return JsonDeserializer { adapter.fromJson(it) }
        }
    }
}
