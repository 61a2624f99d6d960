/*
 * Implements ChatApiClient by passing each chat operation to ChatApiService and unwrapping the
 * result with getOrThrow, so failures reach callers as exceptions. Most calls send a bearer header
 * built from the token in ChatDatastore. Several calls also take the current chat id from that
 * store rather than from a parameter, so both must be stored before those calls are made. Agent
 * lookup instead uses the device id and beacon id from BeaconDatastore. Event history is collected
 * by a recursive walk over pages, and realtime channel auth is the one non-suspending call, run
 * synchronously.
 */
package com.melvinia.beacon.internal.data.remote.chat

import datastore.BeaconDatastore
import app.chat.data.ChatDatastore
import app.common.AttachmentHelper
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import java.io.FileNotFoundException
import okhttp3.MultipartBody

internal class RemoteChatApiClient(
    private val datastore: BeaconDatastore,
    private val chatApiService: ChatApiService,
    private val chatDatastore: ChatDatastore,
    private val attachmentHelper: AttachmentHelper
) : ChatApiClient {

    companion object {
        /**
         * Page number the event history walk in getAllChatEvents starts from.
         */
        private const val FIRST_PAGE = 1
    }

    /**
     * The token is read from the store on every request, so a newly stored token applies from the
     * next call on.
     */
    private fun createChatAuthHeader(): String {
        val token = chatDatastore.getChatToken()
        return "Bearer $token"
    }

    /**
     * Builds the form body for realtime channel auth; the channel name goes in the first slot of
     * an indexed array field.
     */
    private fun createRealtimeAuthRequestBody(socketId: String, channelName: String): MultipartBody {
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("socket_id", socketId)
            .addFormDataPart("channel_name[0]", channelName)
            .build()
    }

    // Keeps requesting the next page until the server reports no more results.
    private suspend fun getChatEventsWithPagination(
        page: Int,
        totalResults: MutableList<ChatEventApi>
    ): List<ChatEventApi> {
        // If any page fails, getOrThrow ends the whole walk, and the results already gathered are
        // not returned.
        val results = chatApiService.getChatEvents(createChatAuthHeader(), chatDatastore.chatId, page).getOrThrow()
        totalResults.addAll(results.results)
        return if (!results.pagination.hasMore) {
            totalResults
        } else {
            // The next page number comes from the server's reported page plus one. totalResults is
            // the same list on every call, so if page 1 reports more results, page 2 is fetched
            // and both pages end up appended to that one list, which is what gets returned.
            getChatEventsWithPagination(page = results.pagination.page + 1, totalResults = totalResults)
        }
    }

    override suspend fun addAttachment(chatId: String, attachmentApi: ChatAttachmentApi): ChatEventApi {
        // A missing local uri fails with FileNotFoundException before any request is sent.
        val attachmentLocalUri = attachmentApi.localUri ?: throw FileNotFoundException()

        return chatApiService.addAttachments(
            createChatAuthHeader(),
            chatId,
            attachmentHelper.createFormPart(attachmentLocalUri, attachmentApi.name, "file")
        ).getOrThrow()
    }

    override suspend fun addMessage(
        chatId: String,
        messageId: String,
        message: String?,
        attachments: List<ChatAttachmentApi>?
    ): ChatEnvelopeApi {
        return chatApiService.addMessage(
            createChatAuthHeader(),
            chatId,
            messageId,
            AddMessageRequestBodyApi(messageId, message, attachments)
        ).getOrThrow()
    }

    override suspend fun endChat(): ChatEnvelopeApi {
        return chatApiService.endChat(createChatAuthHeader(), chatDatastore.chatId).getOrThrow()
    }

    override suspend fun getAllChatEvents(): List<ChatEventApi> {
        return getChatEventsWithPagination(page = FIRST_PAGE, totalResults = mutableListOf())
    }

    /**
     * This call sends the device id header rather than the chat bearer header.
     */
    override suspend fun getAvailableAgents(): List<BeaconAgent> {
        return chatApiService.availableAgents(
            datastore.deviceId,
            datastore.getBeaconId()
        ).getOrThrow().agents
    }

    override suspend fun getChat(chatId: String): ChatEnvelopeApi {
        return chatApiService.getChat(createChatAuthHeader(), chatId).getOrThrow()
    }

    override suspend fun getChatEvent(eventId: String): ChatEventApi {
        return chatApiService.getChatEvent(
            createChatAuthHeader(),
            chatDatastore.chatId,
            eventId
        ).getOrThrow()
    }

    override suspend fun getMessageEventCount(): Long {
        val eventCounts = chatApiService.getCount(createChatAuthHeader(), chatDatastore.chatId).getOrThrow()
        // Counts come back keyed by chat id; if the current chat is absent, the count is 0.
        return eventCounts.results[chatDatastore.chatId] ?: 0L
    }

    override fun pusherAuth(socketId: String, channelName: String): Map<String, RealtimeChannelApi> {
        val body = createRealtimeAuthRequestBody(socketId, channelName)
        // execute() runs the request synchronously, blocking the caller until the response
        // arrives.
        return chatApiService.pusherAuth(createChatAuthHeader(), body).execute().getOrThrow()
    }

    override suspend fun rateChat(rating: Int, comments: String?) {
        chatApiService.rateChat(
            createChatAuthHeader(),
            chatDatastore.chatId,
            ChatRatingRequestBodyApi(
                comments = comments.orEmpty(),
                code = rating
            )
        ).getOrThrow()
    }

    override suspend fun sendBeaconClosedEvent(): UserApi {
        return chatApiService.sendBeaconClosedEvent(createChatAuthHeader(), chatDatastore.chatId).getOrThrow()
    }

    override suspend fun startChat(
        chatId: String,
        firstMessage: String?,
        events: List<TimelineEvent>?,
        deviceId: String,
        sessionAttributes: Map<String, String>?
    ): ChatEnvelopeApi {
        // Null events become an empty list before conversion, and chatEvents is always sent empty.
        return chatApiService.startChat(
            createChatAuthHeader(),
            chatId,
            StartChatRequestBodyApi(
                firstMessage = firstMessage,
                events = TimelineEvent.convertTimelineEventListForApi(events.orEmpty()),
                chatEvents = emptyList(),
                deviceId = deviceId,
                sessionAttributes = sessionAttributes
            )
        ).getOrThrow()
    }
}
