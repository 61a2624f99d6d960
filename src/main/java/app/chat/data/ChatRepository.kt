/*
 * Keeps the current chat's envelope and its users in the local database, with the chat id in
 * ChatDatastore selecting which envelope is read or updated. persistChat records that id, stores
 * the customer and any agent through UserRepository, then inserts the mapped envelope. getChat
 * either reads the cache or downloads through the API client and persists the result. The customer
 * and agent getters read only the cached envelope, and customer lookups fall back to placeholder
 * users.
 */
package app.chat.data

import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDAO
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDB
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatApiThrowable
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import domain.LoadMode

/**
 * Loads, caches and updates the current chat envelope and its users.
 */
internal class ChatRepository(
    private val chatApiClient: ChatApiClient,
    private val chatDatastore: ChatDatastore,
    private val chatDao: ChatEnvelopeDAO,
    private val userRepo: UserRepository,
    private val mapper: ChatMapper
) {
    suspend fun persistChat(chatEnvelopeApi: ChatEnvelopeApi): ChatEnvelopeDB {
        // The id is written first so later cache reads, getCustomer, getAgent and
        // updateAssignedAgent all target this envelope.
        chatDatastore.chatId = chatEnvelopeApi.id

        userRepo.insertUser(chatEnvelopeApi.customer)
        // The agent is optional, so a chat without one stores only the customer.
        chatEnvelopeApi.agent?.let { userRepo.insertUser(it) }

        val chatDB = mapper.toEnvelopeDB(chatEnvelopeApi)
        chatDao.insert(chatDB)
        return chatDB
    }

    /**
     * Stores the agent and assigns it to the current chat. Agents without an id are ignored.
     */
    suspend fun updateAssignedAgent(agent: UserApi) {
        agent.id?.let {
            userRepo.insertUser(agent)
            // The agent row is stored before the envelope's agent reference is pointed at its
            // numeric id.
            chatDao.updateAgent(it.toLong(), chatDatastore.chatId)
        }
    }

    /**
     * Submits API call and persist the results.
     */
    @Throws(ChatApiThrowable::class)
    private suspend fun downloadChatAndCache(): ChatEnvelopeDB {
        // If getChat throws, persistChat is never reached, so neither the cache nor the stored
        // chat id changes.
        return chatApiClient.getChat(chatDatastore.chatId).run {
            persistChat(this)
        }
    }

    private fun loadChatFromCache(chatId: String): ChatEnvelopeDB? {
        return chatDao.loadChatDB(chatId)
    }

    /**
     * Loads the current chat from the cache or from the API, depending on [loadMode].
     */
    @Throws(ChatApiThrowable::class)
    suspend fun getChat(loadMode: LoadMode): ChatEnvelopeDB? {
        // Any mode other than CACHE goes to the network.
        return if (loadMode == LoadMode.CACHE) {
            loadChatFromCache(chatDatastore.chatId)
        } else {
            downloadChatAndCache()
        }
    }

    /**
     * There are two fallbacks: no cached envelope returns the placeholder early, and a missing
     * user row yields it too, so the result is never null.
     */
    suspend fun getCustomer(): UserDB {
        return userRepo.getUserById(
            loadChatFromCache(
                chatDatastore.chatId
            )?.customerId ?: return DefaultUsers.PLACEHOLDER_CUSTOMER_DB
        ) ?: DefaultUsers.PLACEHOLDER_CUSTOMER_DB
    }

    suspend fun getCustomerAsUserApi(): UserApi =
        mapper.toUserApi(getCustomer(), false) ?: DefaultUsers.PLACEHOLDER_CUSTOMER_API

    /**
     * Null when there is no cached envelope, no agent is assigned, or the agent row is missing.
     */
    suspend fun getAgent(): UserDB? =
        loadChatFromCache(chatDatastore.chatId)?.agentId?.let { userRepo.getUserById(it) }
}
