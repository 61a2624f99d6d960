/*
 * Gets a Pusher channel auth token from the chat API for a channel name and socket id, and reports
 * the outcome as a result value instead of throwing. Both inputs are checked first. The first
 * entry of the response must carry status 200, and its data serialized to JSON becomes the token.
 * Any exception from the call or from parsing turns into an Error with its message.
 */
package chat.realtime.usecase

import app.attributes.JsonCodec
import json.JsonParser
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.RealtimeChannelApi
import com.melvinia.beacon.internal.data.remote.chat.RealtimeChannelDataApi

internal class PusherAuthenticator(
    private val chatApiClient: ChatApiClient,
    private val parser: JsonParser
) {

    /**
     * Success holds the JSON token string, and Error holds a readable reason.
     */
    sealed class AuthResult {
        data class Success(val token: String) : AuthResult()
        data class Error(val message: String) : AuthResult()
    }

    companion object {
        private const val PUSHER_API_SUCCESS_CODE = 200
    }

    // Serializes the channel data of the first result as the auth token; any status other than 200 fails.
    private fun parseAuthToken(result: Map<String, RealtimeChannelApi>): String {
        // first() throws on an empty map, and authenticate catches this and returns an Error.
        val firstData = result.values.first()
        if (firstData.status != PUSHER_API_SUCCESS_CODE) {
            throw Throwable("Channel subscription failed with error code: ${firstData.status}")
        }

        val authData = firstData.data;
        val adapter = JsonCodec.instance.adapter(RealtimeChannelDataApi::class.java)

        return adapter.toJson(authData)
    }

    fun authenticate(channelName: String?, socketId: String?): AuthResult {
        // Besides the empty check, isNullOrEmpty smart-casts the value to a non-null String for
        // the API call below.
        if (channelName.isNullOrEmpty()) {
            return AuthResult.Error("Pusher Auth API not called: \"channelName\" is empty/null")
        }

        if (socketId.isNullOrEmpty()) {
            return AuthResult.Error("Pusher Auth API not called: \"socketId\" is empty/null")
        }

        return try {
            val rawResult = chatApiClient.pusherAuth(socketId = socketId, channelName = channelName)
            AuthResult.Success(parseAuthToken(rawResult))
        } catch (e: Throwable) {
            AuthResult.Error("Failed to retrieve Authentication token from Help Scout API: ${e.message}")
        }
    }
}
