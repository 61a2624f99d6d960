/*
 * Suspend functions for every Beacon API call the SDK makes, so each must be called from a
 * coroutine. beaconApiModule binds this interface to MockBeaconApiClient when ApiSettings.useMock
 * is set, else to RemoteApiClient. Callers such as AttachmentUploaderUseCase and the repository
 * see only the interface, so either client serves them unchanged.
 */
package api.remote

import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.model.BeaconUser
import domain.Attachment
import domain.FormFieldValues
import okhttp3.ResponseBody

/**
 * The Beacon API as the SDK uses it: RemoteApiClient talks to the server, MockBeaconApiClient
 * answers from fixtures.
 */
interface ApiClient {
    suspend fun submitArticleFeedback(articleId: String, articleFeedbackBodyApi: ArticleFeedbackBodyApi)
    suspend fun markThreadAsRead(conversationId: String, threadId: String)
    suspend fun getArticleById(articleId: String): ArticleDetailsApi
    suspend fun getSuggestions(): List<ArticleApi>
    suspend fun identifyCustomer(beaconUser: BeaconUser): CustomerStatus
    suspend fun subscribeToConversation(id: String): Boolean
    suspend fun getConversationsCount(): Int
    suspend fun getCustomFields(): List<CustomField>
    suspend fun getBeaconConfig(): BeaconConfigApi
    suspend fun getConversations(page: Int): BeaconConversationsApi
    suspend fun searchForArticles(query: String, page: Int): ArticleSearchResponseApi
    suspend fun getConversationThreads(id: String, page: Int): ConversationThreadsApi
    /**
     * Returns one String per attachment; AttachmentUploaderUseCase calls it once per attachment,
     * in list order, and collects the results as the ids the server assigned.
     */
    suspend fun uploadAttachment(attachment: Attachment): String
    suspend fun getAgents(): List<BeaconAgent>
    /**
     * Takes attachments as strings, the type AttachmentUploaderUseCase returns, not as Attachment
     * objects.
     */
    suspend fun sendReply(conversationId: String, message: String, attachments: List<String>)
    suspend fun getAnonymousChatToken(): String
    /**
     * Returns an OkHttp ResponseBody, which the caller must close after reading so the connection
     * is released.
     */
    suspend fun downloadThreadAttachment(conversationId: String, attachmentId: String): ResponseBody
    suspend fun getChatToken(name: String): String
    suspend fun registerPushToken(token: String): Boolean
    /**
     * Sends the form values, custom field values, timeline events and session attributes in one
     * call and returns a String for the new conversation.
     */
    suspend fun createConversation(
        formFieldValues: FormFieldValues,
        customFieldValues: List<CustomFieldValue>,
        events: List<TimelineEvent>,
        sessionAttributes: Map<String, String>
    ): String
    /**
     * Like downloadThreadAttachment, the ResponseBody must be closed by whoever reads it.
     */
    suspend fun downloadAttachment(attachmentUrl: String): ResponseBody
    suspend fun getConversation(id: String): ConversationApi
}
