/*
 * Declares the suspend calls the use cases make for articles, conversations, threads, custom
 * fields, agents, unread counts and config, so each must run in a coroutine; GetConfigUseCase, for
 * one, reads the config with LoadMode.DEFAULT and turns any exception into a failure result.
 */
package domain

import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField

/**
 * The beacon's docs, conversations and config as the use cases read them.
 */
interface ConversationRepository {
    /**
     * Sending feedback and marking a thread read return nothing, so a caller learns of a failure
     * only through a thrown exception.
     */
    suspend fun sendArticleFeedback(articleId: String, rating: ArticleFeedbackBodyApi)
    suspend fun markThreadAsRead(conversationId: String, threadId: String)
    suspend fun getArticle(articleId: String): ArticleDetailsApi
    suspend fun getArticles(): List<ArticleApi>
    suspend fun getConversation(id: String): ConversationApi
    suspend fun getUnreadCount(): Int
    suspend fun getCustomFields(): List<CustomField>
    suspend fun getAgentAvatars(): List<BeaconAgent>
    /**
     * This, searchArticles and getConversationThreads each fetch a single page, so a caller walks
     * a list page by page.
     */
    suspend fun getConversations(page: Int): BeaconConversationsApi
    suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi
    suspend fun getConversationThreads(id: String, page: Int): ConversationThreadsApi
    suspend fun getConfig(loadMode: LoadMode): BeaconConfigApi
}
