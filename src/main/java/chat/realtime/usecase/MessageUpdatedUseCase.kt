package chat.realtime.usecase

import app.chat.data.ChatEventRepository

internal class RemoveEventUseCase(
    private val eventRepository: ChatEventRepository
) {
    /**
     * Delegates to fetchAndSaveEvent with the same id; nothing is deleted here directly.
     */
    suspend fun removeEvent(id: String) {
        return this.eventRepository.fetchAndSaveEvent(id)
    }
}
