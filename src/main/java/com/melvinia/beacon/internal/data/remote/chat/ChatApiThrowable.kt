/*
 * Carries an ErrorApi as a Throwable and exposes one flag per HTTP status it tests. For example,
 * isMissing matches 404, and isUnknown matches status 0, which ApiErrorHandler uses when there is
 * no response.
 */
package com.melvinia.beacon.internal.data.remote.chat

internal class ChatApiThrowable(val error: ErrorApi) : Throwable() {

    val isMissing
        get() = error.status == 404

    val isUnauthorized
        get() = error.status == 401

    val isBadRequest
        get() = error.status == 400

    val isServer
        get() = error.status == 500

    val isForbidden
        get() = error.status == 403

    val isUnknown
        get() = error.status == 0

    val isConflict
        get() = error.status == 409

    val isTooManyRequests
        get() = error.status == 429

    val isUnprocessableEntityError
        get() = error.status == 422

    /**
     * No message is passed to Throwable, so message stays null and this string is the only text
     * form.
     */
    override fun toString(): String {
        return "##### $error #####"
    }
}
