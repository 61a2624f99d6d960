/*
 * Pusher channel authorizer that asks PusherAuthenticator for a token and records a refusal in a
 * flag that stays set until resetAuthErrorFlags.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import chat.realtime.usecase.PusherAuthenticator
import com.pusher.client.AuthorizationFailureException
import com.pusher.client.Authorizer

/**
 * Authorizes channel subscriptions through the chat API and remembers whether one was refused.
 */
internal class PusherAuthorizer(
    private val authenticator: PusherAuthenticator
) : Authorizer {
    @Volatile
    private var authErrorOccurred = false

    override fun authorize(channelName: String?, socketId: String?): String =
        when (val result = authenticator.authenticate(channelName, socketId)) {
            is PusherAuthenticator.AuthResult.Success -> result.token
            is PusherAuthenticator.AuthResult.Error -> {
                // Set before throwing, so hasAuthErrorOccurred reports the refusal after the
                // exception goes to the Pusher client.
                authErrorOccurred = true
                throw AuthorizationFailureException(result.message)
            }
        }

    /**
     * A successful authorization does not clear the flag; only this does.
     */
    fun resetAuthErrorFlags() {
        authErrorOccurred = false
    }

    fun hasAuthErrorOccurred(): Boolean = authErrorOccurred
}
