/*
 * Imitates ChatApiClient with canned data: envelopes built in code and stamped with the current
 * UTC time, fixed users, and JSON read from the assets' json folder. startChat, addMessage,
 * endChat and getChat pause 1.5 seconds through waitABit to imitate latency. Counts, event lists,
 * channel auth and rating return fixed or empty results at once. No state is kept between calls,
 * so each getChat or addMessage builds a fresh envelope for the id it is given.
 */
package com.melvinia.beacon.internal.data.remote.chat

import android.content.res.AssetManager
import com.melvinia.beacon.internal.data.extensions.nowUTCFormattedToApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.delay
import logging.AppLogger
import okio.BufferedSource
import okio.buffer
import okio.source
import serialization.JsonParser

internal class MockChatApiClient(
    private val assetManager: AssetManager,
    private val parser: JsonParser
) : ChatApiClient {

    /**
     * Builds a single agent with id 1 from the sample agent user, using "MK" only when that user's
     * initials are null.
     */
    override suspend fun getAvailableAgents(): List<BeaconAgent> {
        val api = sampleAgentAuthor()
        return listOf(
            BeaconAgent(
                1,
                api.displayName,
                api.initials ?: "MK",
                api.photo
            )
        )
    }

    override suspend fun addAttachment(chatId: String, attachmentApi: ChatAttachmentApi): ChatEventApi {
        TODO("AddAttachment not mocked!")
    }

    override suspend fun sendBeaconClosedEvent(): UserApi {
        return UserApi(1, AuthorType.customer, null, null, null)
    }

    override suspend fun getMessageEventCount(): Long {
        return 10
    }

    override fun pusherAuth(socketId: String, channelName: String): Map<String, RealtimeChannelApi> {
        return emptyMap()
    }

    override suspend fun addMessage(
        chatId: String,
        messageId: String,
        message: String?,
        attachments: List<ChatAttachmentApi>?
    ): ChatEnvelopeApi {
        AppLogger.debug("Uploading message: \"$message\"")
        waitABit()
        return mockChatEnvelope(chatId)
    }

    override suspend fun rateChat(rating: Int, comments: String?) {

    }

    override suspend fun endChat(): ChatEnvelopeApi {
        AppLogger.debug("Ending chat on server")
        waitABit()
        return mockChatEnvelope("FOOBAR").copy(updatedAt = nowUTCFormattedToApi())
    }

    override suspend fun getAllChatEvents(): List<ChatEventApi> {
        return emptyList()
    }

    override suspend fun startChat(
        chatId: String,
        firstMessage: String?,
        events: List<TimelineEvent>?,
        deviceId: String,
        sessionAttributes: Map<String, String>?
    ): ChatEnvelopeApi {
        AppLogger.debug("Uploading chat with subject: \"$firstMessage\"")
        waitABit()
        // The !! turns a null from readFileAs into a NullPointerException; readFileAs returns null
        // when the chat_envelope asset cannot be opened or read.
        return readFileAs("chat_envelope", ChatEnvelopeApi::class.java)!!
    }

    override suspend fun getChat(chatId: String): ChatEnvelopeApi {
        waitABit()
        return mockChatEnvelope(chatId)
    }

    override suspend fun getChatEvent(eventId: String): ChatEventApi {
        // Every eventId gets the same sample event content, with only the id replaced by the
        // requested one.
        return readFileAs<ChatEventApi>("event", ChatEventApi::class.java)!!.copy(id = eventId)
    }

    /**
     * Both time arguments are set to now, and the channel list holds one private and one presence
     * channel name for the same number.
     */
    private fun mockChatEnvelope(id: String): ChatEnvelopeApi {
        return ChatEnvelopeApi(
            id,
            nowUTCFormattedToApi(),
            nowUTCFormattedToApi(),
            "",
            null,
            mockCustomer(),
            listOf(
                "pusher-private-55494",
                "pusher-presence-55494"
            )
        )
    }

    private fun mockCustomer(): UserApi {
        return UserApi(
            213,
            AuthorType.customer,
            "Boom broom", "PH", photo = ""
        )
    }

    private fun <T> readFileAs(file: String, type: Class<T>): T? {
        var source: BufferedSource? = null
        return try {
            val stream: InputStream = assetManager.open("json/$file.json")
            source = stream.source().buffer()
            parser.adapter(type).fromJson(source)
        } catch (e: IOException) {

            null
        } finally {
            try {
                // source is still null if opening failed, so the safe call skips closing; a
                // failure while closing is only printed and never replaces the result.
                source?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun sampleAgentAuthor(): UserApi {
        return UserApi(
            2,
            AuthorType.agent,
            "foo", "SA",
            "https://cdn.example/users/avatar.jpg"
        )
    }

    /**
     * delay suspends instead of blocking, so the 1.5-second pause frees the calling thread while
     * it waits.
     */
    private suspend fun waitABit() {
        delay(1500)
    }
}
