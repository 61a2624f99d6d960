/*
 * Starts a chat on the server. It reads the stored subject event, then calls startChat with a new
 * chat id, the subject's body (or an empty string when there is none), the given events, the
 * device id and the datastore's custom headers. Nothing is caught, so repository or API failures
 * reach the caller.
 */
package app.chat.usecase

import com.melvinia.beacon.internal.data.local.db.ChatEventDB
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import app.chat.data.ChatEventRepository
import app.chat.data.ChatIdGenerator
import datastore.BeaconDatastore

internal class SendChatToServerUseCase(
    private val chatApiClient: ChatApiClient,
    private val chatIdGenerator: ChatIdGenerator,
    private val eventRepository: ChatEventRepository,
    private val beaconDatastore: BeaconDatastore,
) {

    suspend fun sendChat(
        events: List<TimelineEvent>,
        deviceIdToSubscribe: String,
    ): ChatEnvelopeApi {
        val subjectEvent: ChatEventDB? = eventRepository.getSubjectEvent()

        return chatApiClient.startChat(
            chatId = chatIdGenerator.generate(),
            subjectEvent?.body ?: "",
            events,
            deviceIdToSubscribe,
            beaconDatastore.getCustomHeaders()
        )
    }

}
