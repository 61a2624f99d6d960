/*
 * Registers the device push token with the remote API and subscribes it to conversation push
 * notifications, reading the token and push flags from BeaconDatastore. subscribeToConvo first
 * re-registers the token whenever hasNotifications holds, then subscribes only if push is not
 * suspended and the conversation id is non-blank. registerPushToken logs and rethrows every
 * failure, while subscribeToConvo catches Exception and only logs it, so only non-Exception
 * throwables escape from it.
 */
package app.push.fcm

import api.remote.ApiClient
import app.push.ConversationNotifier
import logging.AppLogger
import datastore.BeaconDatastore
import java.net.HttpURLConnection
import retrofit2.HttpException

internal class FCMPushSubscriptionDelegate(
    private val apiClient: ApiClient,
    private val datastore: BeaconDatastore
) : ConversationNotifier {

    /**
     * True only when push is enabled, a non-empty token is stored and push is not suspended.
     */
    override val hasNotifications: Boolean
        get() = datastore.isPushEnabled() && datastore.pushToken().isNotEmpty() && !datastore.isPushSuspended()

    override suspend fun registerPushToken() {
        val pushToken = datastore.pushToken()
        try {
            val success = apiClient.registerPushToken(pushToken)
            if (!success) {
                AppLogger.instance.warn("Push Token registration failed. Is your App ID registered with Acme Support?")
            } else {
                // Only a true response marks the token registered; a false result leaves that flag
                // untouched.
                datastore.setTokenRegistered(true)
            }
        } catch (e: Throwable) {
            if (e is HttpException) {
                val logMessage = when (e.code()) {
                    HttpURLConnection.HTTP_UNAUTHORIZED -> "Push Token registration failed with Auth Error. Is the user Logged in to the Beacon"
                    HttpURLConnection.HTTP_NOT_FOUND -> "Push Token registration failed with Missing Error. Has a convo been created for this user? if not the user's record may not be saved."
                    else -> "Http Error when registering the Push Token"
                }
                // Status 401 and 404 are logged as warnings without the exception; any other HTTP
                // status is logged as an error with it.
                when (e.code()) {
                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_NOT_FOUND -> AppLogger.instance.warn(logMessage)
                    else -> AppLogger.instance.error(e, logMessage)
                }
            } else {
                AppLogger.instance.error(e, "Error when registering the Push Token")
            }
            // Rethrown after logging so callers still see the failure.
            throw e
        }
    }

    override suspend fun subscribeToConvo(convoId: String) {
        try {
            if (hasNotifications) registerPushToken()
            if (!canSubscribe(convoId)) return

            apiClient.subscribeToConversation(convoId).let { success ->
                if (!success) AppLogger.instance.warn("Warning, could not be subscribed for push notifications")
            }
        } catch (e: Exception) {
            AppLogger.instance.error(e, "Error subscribing: ${e.message}. There will be no push notifications for this convo $convoId")
        }
    }

    private fun canSubscribe(convoId: String): Boolean {
        return !datastore.isPushSuspended() && convoId.isNotBlank()
    }
}
