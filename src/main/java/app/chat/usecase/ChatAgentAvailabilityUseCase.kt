package app.chat.usecase

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import datastore.BeaconDatastore

/**
 * Checks whether chat is enabled and any agents are available.
 */
internal class ChatAgentAvailabilityUseCase(
    private val datastore: BeaconDatastore,
    private val chatApiClient: ChatApiClient
) {

    /**
     * Returns true only when chat is enabled and the agent list is non-empty.
     */
    suspend operator fun invoke(): Boolean {
        // When chat is disabled, this returns before any agent request is made.
        if (!datastore.config().messaging.chatEnabled) return false
        return try {
            chatApiClient.getAvailableAgents().isNotEmpty()
        } catch (_: Throwable) {
            // A failed check counts as no agents available
            false
        }
    }
}
