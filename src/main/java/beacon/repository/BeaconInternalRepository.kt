/*
 * Serves the conversation repository calls by forwarding most requests straight to the API client,
 * while caching beacon configuration and agent avatars in the datastore with time-based expiry.
 * Configuration reads refresh the cache according to the load mode, then push the stored config's
 * colour and labels into the shared colour and label holders. Refresh times live only in this
 * instance, so a new instance treats both caches as stale on first use.
 */
package beacon.repository

import api.remote.ApiClient
import app.common.BeaconColors
import app.common.LabelResolver
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.util.DeviceTime
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.extensions.parseColor
import domain.ConversationRepository
import domain.LoadMode
import time.Timestamp
import datastore.BeaconDatastore

internal class BeaconInternalRepository(
    private val apiClient: ApiClient,
    private val datastore: BeaconDatastore,
    private val beaconColors: BeaconColors,
    private val stringResolver: LabelResolver,
    private val deviceTime: DeviceTime
) : ConversationRepository {

    companion object

    /**
     * Null means no refresh has happened in this instance, which isStale counts as stale.
     */
    private var lastConfigRefresh: Timestamp? = null
    private var lastAgentsRefresh: Timestamp? = null

    override suspend fun sendArticleFeedback(articleId: String, rating: ArticleFeedbackBodyApi) {
        apiClient.submitArticleFeedback(articleId, rating)
    }

    override suspend fun markThreadAsRead(conversationId: String, threadId: String) {
        apiClient.markThreadAsRead(conversationId, threadId)
    }

    override suspend fun getArticle(articleId: String): ArticleDetailsApi {
        return apiClient.getArticleById(articleId)
    }

    override suspend fun getArticles(): List<ArticleApi> {
        return apiClient.getSuggestions()
    }

    override suspend fun getConversation(id: String): ConversationApi {
        return apiClient.getConversation(id)
    }

    override suspend fun getUnreadCount(): Int {
        return apiClient.getConversationsCount()
    }

    /**
     * When custom fields are disabled in settings, no network call is made.
     */
    override suspend fun getCustomFields(): List<CustomField> {
        return if (datastore.settings().customFieldsEnabled) {
            apiClient.getCustomFields()
        } else {
            emptyList()
        }
    }

    override suspend fun getAgentAvatars(): List<BeaconAgent> {
        // Refetches when nothing is cached or the last refresh is older than 180 units of
        // Timestamp.minus; for example, refreshed at 100, a call at 281 gives 101, which is after
        // 100, so it refetches.
        if (datastore.agents().isEmpty() || isStale(lastAgentsRefresh, ttl = 180)) {
            val agentAvatars = apiClient.getAgents()
            datastore.saveAgents(agentAvatars)
            lastAgentsRefresh = deviceTime.now
        }

        // Returns what the datastore holds after saving, not the fetched list directly.
        return datastore.agents()
    }

    override suspend fun getConversations(page: Int): BeaconConversationsApi {
        return apiClient.getConversations(page)
    }

    override suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi {
        return apiClient.searchForArticles(query, page)
    }

    override suspend fun getConversationThreads(id: String, page: Int): ConversationThreadsApi {
        return apiClient.getConversationThreads(id, page)
    }

    override suspend fun getConfig(loadMode: LoadMode): BeaconConfigApi {
        when (loadMode) {
            // DEFAULT fetches only if the cached config is invalid or stale, REMOTE_ONLY always
            // fetches, and CACHE uses whatever is already stored.
            LoadMode.DEFAULT -> if (isCacheExpired()) storeConfig(apiClient.getBeaconConfig())
            LoadMode.REMOTE_ONLY -> storeConfig(apiClient.getBeaconConfig())
            LoadMode.CACHE -> Unit
        }

        // Read back from the datastore even after a fetch, so the caller gets exactly what was
        // saved.
        val config = datastore.config()
        applyConfig(config)

        return config
    }

    private fun storeConfig(beaconConfig: BeaconConfigApi) {
        datastore.saveConfig(beaconConfig)
        // Set only after a fetched config is saved; if the API call throws, the earlier timestamp
        // stays.
        lastConfigRefresh = deviceTime.now
    }

    private fun isCacheExpired(): Boolean {
        return !datastore.config().isValid() || isStale(lastConfigRefresh, ttl = 60)
    }

    private fun isStale(lastRefreshTime: Timestamp?, ttl: Long): Boolean {
        // With ttl 60 and a last refresh at 1000, now 1061 gives 1001, which is after 1000, so
        // stale; now 1060 gives 1000, not after, so still fresh.
        return lastRefreshTime == null || deviceTime.now.minus(ttl).isAfter(lastRefreshTime)
    }

    private fun applyConfig(beaconConfig: BeaconConfigApi) {
        // An invalid config leaves colours and labels untouched, though getConfig still returns
        // it.
        if (!beaconConfig.isValid()) {
            return
        }

        beaconColors.primaryColor = beaconConfig.display.color.parseColor()
        stringResolver.setLabels(beaconConfig.labels)
    }
}
