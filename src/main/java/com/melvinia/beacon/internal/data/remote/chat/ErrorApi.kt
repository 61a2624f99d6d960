/*
 * Holds an error reply; isValid is false for the default zero status.
 */
package com.melvinia.beacon.internal.data.remote.chat

data class ErrorApi(val status: Int = 0, val message: String? = null) {
    fun isValid(): Boolean = status != 0
}
