/*
 * Retrofit description of the Beacon HTTP API: articles, search, customer identity, conversations
 * and their threads, attachments, chat tokens and push registration. Suspend methods that return a
 * model throw on an HTTP error, those returning Response leave the status for the caller to check,
 * and those returning Call run only when the caller executes or enqueues them. Paths take the
 * beacon id, and @Url methods take a full URL in place of the base URL.
 */
package com.melvinia.beacon.internal.data.remote

import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.ArticleSuggestionsResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.RegisterPushTokenRequestBodyApi
import com.melvinia.beacon.internal.core.model.SubscribePushRequestBodyApi
import com.melvinia.beacon.internal.domain.model.AgentsApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationBody
import com.melvinia.beacon.internal.domain.model.ConversationReplyBody
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomFieldApi
import com.melvinia.beacon.internal.domain.model.CustomerBody
import com.melvinia.beacon.internal.domain.model.CustomerResponseApi
import com.melvinia.beacon.internal.domain.model.TokenApi
import okhttp3.MultipartBody
import okhttp3.ResponseBody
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
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The Beacon API; paths are relative to the API base URL, except the three CDN documents that
 * RemoteApiClient passes as full URLs.
 */
interface BeaconUiApiService {

    /**
     * Sends article feedback keyed by the device id header rather than a customer authorization.
     */
    @POST("v1/{beaconId}/docs/{articleId}/feedback")
    suspend fun articleFeedback(
        @Path("beaconId") beaconId: String,
        @Path("articleId") articleId: String,
        @Header(DEVICE_ID) deviceId: String,
        @Body body: ArticleFeedbackBodyApi
    ): Response<ResponseBody>

    /**
     * Marks one thread of a conversation as read; the result is the raw response.
     */
    @PUT("v1/{beaconId}/conversations/{conversationId}/threads/{threadId}/read")
    suspend fun markConversationThreadAsRead(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Path("threadId") threadId: String
    ): Response<ResponseBody>

    /**
     * Article details for the device; a Call, so the caller picks the thread it runs on.
     */
    @GET("v1/{beaconId}/docs/{articleId}")
    fun article(
        @Path("beaconId") beaconId: String,
        @Path("articleId") articleId: String,
        @Header(DEVICE_ID) deviceId: String
    ): Call<ArticleDetailsApi>

    /**
     * The URL is resolved against the base URL, so a full URL replaces it.
     */
    @GET
    fun suggestions(@Url url: String): Call<ArticleSuggestionsResponseApi>

    /**
     * Identifies the customer for the given authorization; an HTTP error throws.
     */
    @POST("v1/{beaconId}/customer")
    suspend fun identifyCustomer(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Body body: CustomerBody
    ): CustomerResponseApi

    /**
     * Subscribes to one conversation; the status is left in the Response.
     */
    @POST("v1/{beaconId}/conversations/{id}/subscribe")
    suspend fun subscribeToConversation(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Path("id") id: String,
        @Body body: SubscribePushRequestBodyApi
    ): Response<ResponseBody>

    /**
     * Count of the customer's conversations; the body is null on an HTTP error.
     */
    @GET("v1/{beaconId}/conversations/count")
    suspend fun conversationsCount(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String
    ): Response<BeaconConversationsCountApi>

    /**
     * Custom fields need only the beacon id, with no authorization or device header.
     */
    @GET("v1/{beaconId}/custom-fields")
    suspend fun customFields(@Path("beaconId") beaconId: String): CustomFieldApi

    /**
     * Beacon configuration from a full URL.
     */
    @GET
    suspend fun beacon(@Url url: String): BeaconConfigApi

    /**
     * One page of conversations; page is sent as a query parameter.
     */
    @GET("v1/{beaconId}/conversations")
    suspend fun conversations(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Query("page") page: Int
    ): BeaconConversationsApi

    /**
     * One page of article search results; Retrofit URL-encodes the query text.
     */
    @GET("v1/{beaconId}/docs/search")
    fun search(
        @Path("beaconId") beaconId: String,
        @Query("query") query: String,
        @Query("page") page: Int
    ): Call<ArticleSearchResponseApi>

    /**
     * One page of a conversation's threads.
     */
    @GET("v1/{beaconId}/conversations/{id}/threads")
    suspend fun conversationThreads(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Path("id") id: String,
        @Query("page") page: Int
    ): ConversationThreadsApi

    /**
     * Uploads one file as a multipart part; the caller builds the part with its name and media
     * type.
     */
    @Multipart
    @POST("v1/{beaconId}/attachments")
    suspend fun uploadAttachment(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Part file: MultipartBody.Part
    ): Response<ResponseBody>

    /**
     * Agent list from a full URL.
     */
    @GET
    suspend fun agents(@Url url: String): AgentsApi

    /**
     * Replies to an existing conversation; the status is left in the Response.
     */
    @POST("v1/{beaconId}/conversations/{conversationId}/reply")
    suspend fun sendReply(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Body body: ConversationReplyBody
    ): Response<ResponseBody>

    /**
     * Chat token for a device with no customer authorization.
     */
    @POST("v1/{beaconId}/chat/token/anonymous")
    suspend fun anonymousChatToken(
        @Path("beaconId") beaconId: String,
        @Header(DEVICE_ID) deviceId: String
    ): TokenApi

    @Streaming
    @GET("v1/{beaconId}/conversations/{conversationId}/attachments/{attachmentId}")
    suspend fun downloadThreadAttachment(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Path("attachmentId") attachmentId: String
    ): ResponseBody

    /**
     * Chat token for an authorized customer, with the name sent as a query parameter.
     */
    @POST("v1/{beaconId}/chat/token")
    suspend fun chatToken(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Header(DEVICE_ID) deviceId: String,
        @Query("name") name: String
    ): TokenApi

    /**
     * Registers the push token for the device in the path, sending the app version as a header.
     */
    @PUT("v1/{beaconId}/devices/{deviceId}/push-token")
    suspend fun registerPushToken(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Header(APP_VERSION) appVersion: String,
        @Path("deviceId") deviceId: String,
        @Body body: RegisterPushTokenRequestBodyApi
    ): Response<ResponseBody>

    /**
     * Creates a conversation; the response body is raw.
     */
    @POST("v1/{beaconId}/conversations")
    suspend fun createConversation(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Body body: ConversationBody
    ): Response<ResponseBody>

    /**
     * Streams an attachment from a full URL; as above, the caller closes the body.
     */
    @Streaming
    @GET
    suspend fun downloadAttachment(@Url url: String): ResponseBody

    /**
     * One conversation by id.
     */
    @GET("v1/{beaconId}/conversations/{id}")
    suspend fun conversation(
        @Header(AUTHORIZATION) auth: String,
        @Path("beaconId") beaconId: String,
        @Path("id") id: String
    ): ConversationApi

    /**
     * Header names shared by the methods above.
     */
    companion object {
        const val AUTHORIZATION = "Authorization"
        const val DEVICE_ID = "Device-Id"
        const val APP_VERSION = "App-Version"
    }
}
