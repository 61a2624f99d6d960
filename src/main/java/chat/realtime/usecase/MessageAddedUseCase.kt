/*
 * Stores an incoming message only if its id is not already saved locally and its author is an
 * agent. It fetches the event from the API, then either turns the existing local typing event into
 * this message or saves the message as received. The typing check uses the same literal id as
 * AgentTypingUseCase.
 */
package chat.realtime.usecase

import app.chat.data.ChatEventRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus

internal class MessageAddedUseCase(
    private val eventRepository: ChatEventRepository,
    private val chatApiClient: ChatApiClient
) {

    private suspend fun hasAgentTypingEvent(): Boolean {
        return eventRepository.isSavedLocally("AGENT_IS_TYPING_EVENT_ID")
    }

    private suspend fun isNewMessage(eventId: String): Boolean {
        return !eventRepository.isSavedLocally(eventId)
    }

    suspend fun onMessageAdded(id: String) {

        // A repeated notification for an id that is already stored stops here, before any network
        // call.
        if(!isNewMessage(id)) {
            return
        }
        val event: ChatEventApi = this.chatApiClient.getChatEvent(id)
        if(!event.isAuthorAnAgent()) {
            return
        }

        // An incoming agent message replaces the agent's typing indicator, if one is shown.
        if(hasAgentTypingEvent()) {
            eventRepository.updateMessageIsTypingEvent(event, ChatEventStatus.RECEIVED, "AGENT_IS_TYPING_EVENT_ID")
        } else {
            eventRepository.saveEvent(event, ChatEventStatus.RECEIVED)
        }
    }
}
