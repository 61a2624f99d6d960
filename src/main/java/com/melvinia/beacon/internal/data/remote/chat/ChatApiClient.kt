/*
 * Declares the remote chat operations the data tier relies on: starting, reading, messaging,
 * rating and ending a chat, fetching events and agents, uploading attachments and authorising
 * realtime channels. Each method reports an API failure by throwing ChatApiThrowable. The
 * attachment upload may also throw FileNotFoundException, and channel authorisation may also throw
 * IOException.
 */
package com.melvinia.beacon.internal.data.remote.chat

import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import java.io.FileNotFoundException
import java.io.IOException

/**
 * The Data-tier requests are made through these methods
 */
internal interface ChatApiClient {

    @Throws(ChatApiThrowable::class)
    suspend fun startChat(
        chatId: String,
        firstMessage: String?,
        events: List<TimelineEvent>?,
        deviceId: String,
        sessionAttributes: Map<String, String>?
    ): ChatEnvelopeApi

    /**
     * Callers may omit attachments because it defaults to an empty list, but implementations still
     * receive it as nullable.
     */
    @Throws(ChatApiThrowable::class)
    suspend fun addMessage(
        chatId: String,
        messageId: String,
        message: String?,
        attachments: List<ChatAttachmentApi>? = emptyList()
    ): ChatEnvelopeApi

    /**
     * Takes no chat id, unlike getChat, so the implementation decides which chat it ends.
     */
    @Throws(ChatApiThrowable::class)
    suspend fun endChat(): ChatEnvelopeApi

    @Throws(ChatApiThrowable::class)
    suspend fun getChat(chatId: String): ChatEnvelopeApi

    @Throws(ChatApiThrowable::class)
    suspend fun getChatEvent(eventId: String): ChatEventApi

    @Throws(ChatApiThrowable::class)
    suspend fun getAllChatEvents(): List<ChatEventApi>

    @Throws(ChatApiThrowable::class)
    suspend fun getMessageEventCount(): Long

    @Throws(ChatApiThrowable::class)
    suspend fun getAvailableAgents(): List<BeaconAgent>

    @Throws(ChatApiThrowable::class, FileNotFoundException::class)
    suspend fun addAttachment(
        chatId: String,
        attachmentApi: ChatAttachmentApi
    ): ChatEventApi


    /**
     * Unlike every other method here this one is not suspending, so it returns its channel map
     * synchronously on the calling thread.
     */
    @Throws(ChatApiThrowable::class, IOException::class)
    fun pusherAuth(
        socketId: String,
        channelName: String
    ): Map<String, RealtimeChannelApi>

    @Throws(ChatApiThrowable::class)
    suspend fun rateChat(rating: Int, comments: String?)
    @Throws(ChatApiThrowable::class)
    suspend fun sendBeaconClosedEvent(): UserApi

}
