/*
 * Retrofit description of the chat endpoints with their request and response bodies. Every suspend
 * method returns a Response, so HTTP errors come back as a status rather than an exception;
 * pusherAuth returns a Call the caller must execute.
 */
package com.melvinia.beacon.internal.data.remote.chat

import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.TimelineEventApi
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The chat API; paths are relative to the API base URL.
 */
internal interface ChatApiService {

    /**
     * One page of a chat's events; pagination.hasMore says whether to ask for the next page.
     */
    @GET("v1/chats/{chatId}/events")
    suspend fun getChatEvents(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String,
        @Query("page") page: Int
    ): Response<ChatEventsApi>

    /**
     * Uploads one file into the chat; the created event comes back.
     */
    @Multipart
    @POST("v1/chats/{chatId}/attachments")
    suspend fun addAttachments(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String,
        @Part file: MultipartBody.Part
    ): Response<ChatEventApi>

    /**
     * The client supplies the message id in both the path and the body.
     */
    @PUT("v1/chats/{chatId}/events/{messageId}")
    suspend fun addMessage(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body body: AddMessageRequestBodyApi
    ): Response<ChatEnvelopeApi>

    /**
     * Ends the chat; the updated chat comes back.
     */
    @POST("v1/chats/{chatId}/end")
    suspend fun endChat(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String
    ): Response<ChatEnvelopeApi>

    @GET("v1/chats/{chatId}")
    suspend fun getChat(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String
    ): Response<ChatEnvelopeApi>

    @GET("v1/chats/{chatId}/events/{eventId}")
    suspend fun getChatEvent(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String,
        @Path("eventId") eventId: String
    ): Response<ChatEventApi>

    @GET("v1/chats/{chatId}/events/count")
    suspend fun getCount(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String
    ): Response<ChatEventCountApi>

    /**
     * Agents available to chat, keyed by device id, with no authorization.
     */
    @GET("v1/{beaconId}/chat/agents")
    suspend fun availableAgents(
        @Header(DEVICE_ID) deviceId: String,
        @Path("beaconId") beaconId: String
    ): Response<AvailableAgentsApi>

    /**
     * Only the status matters; the body is read as Unit.
     */
    @POST("v1/chats/{chatId}/rating")
    suspend fun rateChat(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String,
        @Body body: ChatRatingRequestBodyApi
    ): Response<Unit>

    /**
     * Reports that the Beacon was closed during the chat; the response is read as a UserApi.
     */
    @POST("v1/chats/{chatId}/beacon-closed")
    suspend fun sendBeaconClosedEvent(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String
    ): Response<UserApi>

    /**
     * PUT to a chat id the client supplies, with the opening message, earlier events and session
     * attributes.
     */
    @PUT("v1/chats/{chatId}")
    suspend fun startChat(
        @Header(AUTHORIZATION) auth: String,
        @Path("chatId") chatId: String,
        @Body body: StartChatRequestBodyApi
    ): Response<ChatEnvelopeApi>

    /**
     * Multipart request; the result maps each channel name to its RealtimeChannelApi.
     */
    @POST("v1/chats/realtime/auth")
    fun pusherAuth(
        @Header(AUTHORIZATION) auth: String,
        @Body body: MultipartBody
    ): Call<Map<String, RealtimeChannelApi>>

    companion object {
        const val AUTHORIZATION = "Authorization"
        const val DEVICE_ID = "Device-Id"
    }
}

/**
 * A page of events with its pagination.
 */
internal data class ChatEventsApi(val results: List<ChatEventApi>, val pagination: PaginationApi)

internal data class PaginationApi(val hasMore: Boolean, val page: Int)

/**
 * Counts by name; the keys come from the server.
 */
internal data class ChatEventCountApi(val results: Map<String, Long>)

internal data class AvailableAgentsApi(val agents: List<BeaconAgent>)

/**
 * Either message or attachments may be null.
 */
internal data class AddMessageRequestBodyApi(
    val messageId: String,
    val message: String?,
    val attachments: List<ChatAttachmentApi>?
)

internal data class StartChatRequestBodyApi(
    val firstMessage: String?,
    val events: List<TimelineEventApi>,
    val chatEvents: List<ChatEventApi>,
    val deviceId: String,
    val sessionAttributes: Map<String, String>?
)
