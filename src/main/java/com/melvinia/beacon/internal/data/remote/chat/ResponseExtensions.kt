/*
 * Unwraps a Retrofit response. A 204 becomes Unit, and a failed response or a null success body
 * becomes a ChatApiThrowable built from the parsed error.
 */
package com.melvinia.beacon.internal.data.remote.chat

import retrofit2.Response

@Throws(ChatApiThrowable::class)
internal inline fun <T> Response<T>.getOrThrow(): T {
    return if (isSuccessful && code() != 204) {
        body() ?: throw ChatApiThrowable(ApiErrorHandler.parseError(this))
    } else if (code() == 204) {
        Unit as T
    } else {
        throw ChatApiThrowable(ApiErrorHandler.parseError(this))
    }
}
