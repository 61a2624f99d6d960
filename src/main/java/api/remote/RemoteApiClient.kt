/*
 * Implements ApiClient by forwarding each call to BeaconUiApiService, always passing the beacon id
 * from BeaconDatastore and, for customer-scoped calls, an auth header built from stored
 * credentials. Failures surface in three ways: some service calls return a Response that is
 * checked with isSuccessful and wrapped in HttpException, article reads go through awaitResult and
 * save cookies only on success, and the rest return the decoded body directly. Conversation and
 * attachment creation return the new resource id from a response header. Suggestions, agents and
 * beacon config are fetched from absolute CDN URLs built in the companion object.
 */
package api.remote

import android.net.Uri
import app.common.AttachmentHelper
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.core.model.RegisterPushTokenRequestBodyApi
import com.melvinia.beacon.internal.core.model.SubscribePushRequestBodyApi
import com.melvinia.beacon.internal.data.remote.BeaconUiApiService
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationBody
import com.melvinia.beacon.internal.domain.model.ConversationReplyBody
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomerBody
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.model.BeaconUser
import domain.Attachment
import domain.FormFieldValues
import okhttp3.ResponseBody
import cookies.CookiePersister
import datastore.BeaconDatastore
import java.net.HttpURLConnection
import retrofit2.HttpException
import retrofit2.Response
import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResult
import ru.gildor.coroutines.retrofit.getOrThrow

@Suppress("TooManyFunctions")
internal class RemoteApiClient(
  private val datastore: BeaconDatastore,
  private val uiApiService: BeaconUiApiService,
  private val cookiePersister: CookiePersister,
  private val attachmentHelper: AttachmentHelper,
  private val articlesSuggestionConverter: BeaconArticlesSuggestionConverter
) : ApiClient {

  @Suppress("ComplexCondition")
  private fun buildAuthHeader(): String {
    val email = datastore.email
    val signature = datastore.signature
    return "Beacon Email=$email," +
      if (datastore.authType != BeaconAuthType.basic && signature.isNotEmpty()) {
        "Signature=$signature"
      } else {
        "DeviceId=${datastore.deviceId}"
      }
  }

  override suspend fun submitArticleFeedback(
    articleId: String,
    articleFeedbackBodyApi: ArticleFeedbackBodyApi
  ) {
    // Sends no auth header; the device id identifies the caller. Any non-2xx response becomes an
    // HttpException that carries the response, so callers can read its status code.
    with(uiApiService.articleFeedback(
      datastore.beaconId,
      articleId,
      datastore.deviceId,
      articleFeedbackBodyApi
    )) {
      if (!isSuccessful) throw HttpException(this)
    }
  }

  override suspend fun markThreadAsRead(
    conversationId: String,
    threadId: String
  ) {
    val authHeader = buildAuthHeader()
    with(
      uiApiService.markConversationThreadAsRead(
        authHeader,
        datastore.beaconId,
        conversationId,
        threadId
      )
    ) {
      if (!isSuccessful) throw HttpException(this)
    }
  }

  override suspend fun getArticleById(articleId: String): ArticleDetailsApi {
    // Ok, Error and Exception cover success, a non-2xx response and a transport failure. Cookies
    // are saved only on success, before the value is returned, and both failure cases rethrow.
    return when (val result = uiApiService.article(
      datastore.beaconId,
      articleId,
      datastore.deviceId
    ).awaitResult()) {
      is Result.Ok -> {
        cookiePersister.save(result.response)
        result.value
      }
      is Result.Error -> throw result.exception
      is Result.Exception -> throw result.exception
    }
  }

  override suspend fun getSuggestions(): List<ArticleApi> {
    // The beacon id fills the "%s" in the format string, getOrThrow throws for any non-Ok result,
    // and each suggestion item is mapped through the converter.
    return uiApiService.suggestions(suggestionsUrlFormat.format(datastore.beaconId))
      .awaitResult().getOrThrow().items.map { article ->
        articlesSuggestionConverter.map(
          article
        )
      }
  }

  override suspend fun identifyCustomer(beaconUser: BeaconUser): CustomerStatus {
    val response =
      uiApiService.identifyCustomer(
        buildAuthHeader(),
        datastore.beaconId,
        CustomerBody(
          name = beaconUser.name,
          company = beaconUser.company,
          jobTitle = beaconUser.jobTitle,
          avatar = beaconUser.avatar,
          attributes = beaconUser.attributes
        )
      )
    return response.status
  }

  override suspend fun subscribeToConversation(id: String): Boolean {
    with(
      uiApiService.subscribeToConversation(
        buildAuthHeader(),
        datastore.beaconId,
        id,
        SubscribePushRequestBodyApi(datastore.deviceId)
      )
    ) {
      // Returns true on success and false on 404; any other failure throws through
      // throwUnlessNotFound.
      return if (!isSuccessful) throwUnlessNotFound() else true
    }
  }

  override suspend fun getConversationsCount(): Int {
    return with(uiApiService.conversationsCount(buildAuthHeader(), datastore.beaconId)) {
      // A successful response with no body counts as 0, and so does a 404. Every other error code
      // throws.
      if (isSuccessful) body()?.count ?: 0
      else
        if (code() == HttpURLConnection.HTTP_NOT_FOUND) 0
        else throw HttpException(this)
    }
  }

  override suspend fun getCustomFields(): List<CustomField> {
    return uiApiService.customFields(datastore.beaconId).items
  }

  override suspend fun getBeaconConfig(): BeaconConfigApi {
    // With "%s" as the whole path, the URL is the CDN base, then "v1/", then the beacon id.
    return uiApiService.beacon(beaconUrlFormat.format(datastore.beaconId))
  }

  override suspend fun getConversations(page: Int): BeaconConversationsApi {
    return uiApiService.conversations(buildAuthHeader(), datastore.beaconId, page)
  }

  override suspend fun searchForArticles(query: String, page: Int): ArticleSearchResponseApi {
    // Uses the same result handling as getArticleById, including saving cookies only when the
    // search succeeds.
    return when (val result = uiApiService.search(datastore.beaconId, query, page).awaitResult()) {
      is Result.Ok -> {
        cookiePersister.save(result.response)
        result.value
      }
      is Result.Error -> throw result.exception
      is Result.Exception -> throw result.exception
    }
  }

  override suspend fun getConversationThreads(id: String, page: Int): ConversationThreadsApi {
    return uiApiService.conversationThreads(buildAuthHeader(), datastore.beaconId, id, page)
  }

  override suspend fun uploadAttachment(attachment: Attachment): String {
    val authHeader = buildAuthHeader()
    val file =
      attachmentHelper.createFormPart(attachment.originalUriAsUri, attachment.fileName, "file")
    with(uiApiService.uploadAttachment(authHeader, datastore.beaconId, file)) {
      // The uploaded attachment's id comes from the Resource-Id header. OkHttp header lookup
      // ignores case, so this matches the "Resource-ID" spelling used in createConversation. A
      // success response without that header still throws.
      return if (isSuccessful) headers()["Resource-Id"] ?: throw HttpException(this)
      else throw HttpException(this)
    }
  }

  override suspend fun getAgents(): List<BeaconAgent> {
    return uiApiService.agents(agentsUrlFormat.format(datastore.beaconId)).items
  }

  override suspend fun sendReply(
    conversationId: String,
    message: String,
    attachments: List<String>
  ) {
    val authHeader = buildAuthHeader()
    with(
      uiApiService.sendReply(
        authHeader,
        datastore.beaconId,
        conversationId,
        ConversationReplyBody(message, attachments)
      )
    ) {
      if (!isSuccessful) throw HttpException(this)
    }
  }

  override suspend fun getAnonymousChatToken(): String {
    // The anonymous token is requested with the device id only, without an auth header, whereas
    // getChatToken also sends the auth header and a display name.
    return uiApiService.anonymousChatToken(datastore.beaconId, datastore.deviceId).token
  }

  override suspend fun downloadThreadAttachment(
    conversationId: String,
    attachmentId: String
  ): ResponseBody {
    return uiApiService.downloadThreadAttachment(
      buildAuthHeader(),
      datastore.beaconId,
      conversationId,
      attachmentId
    )
  }

  override suspend fun getChatToken(name: String): String {
    val authHeader = buildAuthHeader()
    return uiApiService.chatToken(authHeader, datastore.beaconId, datastore.deviceId, name).token
  }

  override suspend fun registerPushToken(token: String): Boolean {
    // Sends the app version and device id together with the token. The result follows the same
    // rule as subscribeToConversation: true on success, false on 404, and an exception otherwise.
    with(
      uiApiService.registerPushToken(
        buildAuthHeader(),
        datastore.beaconId,
        datastore.appVersion,
        datastore.deviceId,
        RegisterPushTokenRequestBodyApi(token)
      )
    ) {
      return if (!isSuccessful) throwUnlessNotFound() else true
    }
  }

  override suspend fun createConversation(
    formFieldValues: FormFieldValues,
    customFieldValues: List<CustomFieldValue>,
    events: List<TimelineEvent>,
    sessionAttributes: Map<String, String>
  ): String {
    // Form fields, custom field values and session attributes are copied as given. The timeline
    // events pass through TimelineEvent.convertTimelineEventListForApi before being sent.
    val conversationBody =
      ConversationBody(
        subject = formFieldValues.subject,
        text = formFieldValues.message,
        email = formFieldValues.email,
        name = formFieldValues.name,
        customFields = customFieldValues,
        attachments = formFieldValues.attachments,
        timeline = TimelineEvent.convertTimelineEventListForApi(events),
        sessionAttributes = sessionAttributes
      )
    with(uiApiService.createConversation(buildAuthHeader(), datastore.beaconId, conversationBody)) {
      // The new conversation's id is read from the response header. A missing header is treated as
      // a failure even when the status is successful.
      return if (isSuccessful) headers()["Resource-ID"] ?: throw HttpException(this)
      else throw HttpException(this)
    }
  }


  override suspend fun downloadAttachment(attachmentUrl: String): ResponseBody {
    // The URL is used exactly as passed, without the beacon id or an auth header.
    return uiApiService.downloadAttachment(attachmentUrl)
  }

  override suspend fun getConversation(id: String): ConversationApi {
    return uiApiService.conversation(buildAuthHeader(), datastore.beaconId, id)
  }

  /**
   * Returns false only for 404 and throws HttpException for every other code. The Boolean return
   * type lets callers use it directly as the failure branch of their result expression.
   */
  private fun Response<ResponseBody>.throwUnlessNotFound(): Boolean {
    return if (code() == HttpURLConnection.HTTP_NOT_FOUND) false
    else throw HttpException(this)
  }

  companion object {
    // Format strings; "%s" is replaced by the beacon id.
    private val suggestionsUrlFormat: String get() = buildCloudfrontUrl { "%s/docs/suggestions" }
    /**
     * These are getters, so the URL is rebuilt from ApiSettings.cdnUrl on every access. Example:
     * for beacon id abc, this becomes cdnUrl + "v1/abc/agents" once formatted.
     */
    private val agentsUrlFormat: String get() = buildCloudfrontUrl { "%s/agents" }
    private val beaconUrlFormat: String get() = buildCloudfrontUrl { "%s" }

    private fun buildCloudfrontUrl(pathProvider: () -> String): String {
      // The CDN base is joined directly to "v1/" with no separator added, so cdnUrl has to end
      // with a slash.
      return "${ApiSettings.cdnUrl}v1/${pathProvider()}"
    }
  }
}
