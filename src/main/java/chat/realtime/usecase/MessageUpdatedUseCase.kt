package chat.realtime.usecase

import app.chat.data.ChatEventRepository

internal class MessageUpdatedUseCase(
    private val eventRepository: ChatEventRepository
) {
    /**
     * Fetches the updated event by its id and saves it over the stored copy.
     */
    suspend fun onMessageUpdated(id: String) {
        return this.eventRepository.fetchAndSaveEvent(id)
    }
}
