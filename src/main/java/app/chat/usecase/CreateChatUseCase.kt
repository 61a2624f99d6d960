/*
 * Starts a chat. start either asks the chat state for an email or runs createChat, which ends with
 * NO_AGENTS_AVAILABLE when chat is off or no agents are found. Otherwise it identifies the
 * customer, registers push, records ChatStarted, fetches and stores a token, sends the timeline to
 * the server and persists the returned chat. It then clears tracking and notifies the chat state
 * before and after uploading post-creation events.
 */
package app.chat.usecase

import app.chat.data.ChatDatastore
import app.chat.data.ChatRepository
import app.push.ConversationNotifier
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import datastore.BeaconDatastore
import home.usecase.IdentifyCustomerUseCase
import app.chat.state.ChatState
import tracking.Tracker

/**
 * Starts a new chat by orchestrating availability check, identification,
 * push subscription sync, tracking, API call, persistence, and email requirement.
 */
internal class CreateChatUseCase(
    private val datastore: BeaconDatastore,
    private val chatDatastore: ChatDatastore,
    private val chatState: ChatState,
    private val chatRepository: ChatRepository,
    private val uploadEventsPostChatCreationUseCase: UploadEventsPostChatCreationUseCase,
    private val tracker: Tracker,
    private val pushSubscriptionDelegate: ConversationNotifier,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase,
    private val getChatTokenUseCase: GetChatTokenUseCase,
    private val sendChatToServerUseCase: SendChatToServerUseCase,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase
) {
    @Throws(RuntimeException::class)
    suspend fun start(hasEnteredEmail: Boolean) {
        // An email is requested only for anonymous users, when the chat config requires one and
        // none was entered.
        if (shouldRequestEmail(hasEnteredEmail)) {
            chatState.onEmailRequired()
        } else {
            createChat()
        }
    }

    private suspend fun createChat() {
        if (!chatAgentAvailabilityUseCase()) {
            chatState.endChat(ChatState.ChatEndType.NO_AGENTS_AVAILABLE)
            return
        }

        identifyCustomerUseCase.identify()
        syncPushSubscription()

        tracker.track(TimelineEvent.ChatStarted())

        val token = getChatTokenUseCase.getChatToken()
        chatDatastore.setChatToken(token)
        // Events are read after ChatStarted is tracked, so that event is among those sent.
        val events = tracker.getTimelineEvents()
        val chatApi = sendChatToServerUseCase.sendChat(events, datastore.deviceId)

        val persistedChat = chatRepository.persistChat(chatApi)

        datastore.setChatIdentified(datastore.isIdentified())

        // The tracker is cleared only after the chat is persisted, so an exception in an earlier
        // step leaves the recorded events in place.
        tracker.clear()
        datastore.markChatCreated()
        chatState.onChatCreated()

        uploadEventsPostChatCreationUseCase(persistedChat.customerId)
        chatState.onChatStarted()
    }

    private fun shouldRequestEmail(hasEnteredEmail: Boolean):Boolean {
        return datastore.isAnonymous() && datastore.getChatConfig().requireEmail && !hasEnteredEmail
    }

    private fun getSavedEmail(): String? {
        return if (datastore.hasEmail()) {
            datastore.getEmail()
        } else {
            null
        }
    }

    private suspend fun syncPushSubscription() {
        if (pushSubscriptionDelegate.hasNotifications) {
            pushSubscriptionDelegate.registerPushToken()
        }
    }
}
