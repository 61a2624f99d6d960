/*
 * Turns a failed Retrofit response into an ErrorApi. It parses the error body as JSON and keeps
 * the result only when isValid() passes; otherwise it falls back to the HTTP status code and
 * message. A null response yields the shared status-0 "Unknown error".
 */
package com.melvinia.beacon.internal.data.remote.chat

import logging.AppLogger
import app.attributes.JsonCodec
import retrofit2.Response

internal object ApiErrorHandler {

    private val unknownErrorApi = ErrorApi(0, "Unknown error")
    private val invalidErrorApi = ErrorApi(0, null)
    private val parser: JsonCodec.JsonDeserializer<ErrorApi> = JsonCodec.parserFor(ErrorApi::class.java)

    fun parseError(response: Response<*>?): ErrorApi {
        if (response != null) {
            return try {
                // An absent error body is parsed as an empty JSON object, not skipped.
                val errorBody = response.errorBody()?.string() ?: "{}"
                val api = parser.parse(errorBody) ?: invalidErrorApi
                if (api.isValid()) {
                    api
                } else ErrorApi(response.code(), response.message())
            } catch (e: Exception) {
                AppLogger.error(e, "Error parsing the Api Error")
                ErrorApi(response.code(), response.message())
            }
        }
        return unknownErrorApi
    }
}
