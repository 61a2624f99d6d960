// Stand-in for the coroutine helpers for Retrofit calls (Result, awaitResult, getOrThrow) of
// kotlin-coroutines-retrofit, which the build cannot fetch; the waiting is handed on to
// Retrofit's own awaitResponse.
package ru.gildor.coroutines.retrofit

import retrofit2.Call
import retrofit2.HttpException
import retrofit2.awaitResponse

sealed class Result<out T : Any> {
    class Ok<out T : Any>(val value: T, val response: okhttp3.Response) : Result<T>()
    class Error(val exception: HttpException, val response: okhttp3.Response) : Result<Nothing>()
    class Exception(val exception: Throwable) : Result<Nothing>()
}

/** A 2xx response with a body is Ok, any other response is Error, a failed call is Exception. */
suspend fun <T : Any> Call<T>.awaitResult(): Result<T> {
    val response = try {
        awaitResponse()
    } catch (e: kotlin.Exception) {
        return Result.Exception(e)
    }
    val body = response.body()
    return if (response.isSuccessful && body != null) {
        Result.Ok(body, response.raw())
    } else {
        Result.Error(HttpException(response), response.raw())
    }
}

fun <T : Any> Result<T>.getOrThrow(): T = when (this) {
    is Result.Ok -> value
    is Result.Error -> throw exception
    is Result.Exception -> throw exception
}
