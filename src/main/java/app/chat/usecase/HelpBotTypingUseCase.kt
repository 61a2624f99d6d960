package app.chat.usecase

import app.chat.data.ChatEventRepository
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * Manages the help bot "is typing" indicator lifecycle.
 *
 * When the bot is typing, a synthetic [ChatEventApi] is persisted locally.
 * When the bot stops typing, the event is removed.
 */
internal class HelpBotTypingUseCase(
    private val chatEventRepository: ChatEventRepository
) {

    /**
     * A false call always deletes, whether or not an indicator is saved.
     */
    suspend operator fun invoke(isTyping: Boolean) {
        // An indicator that is already saved is kept
        if (isTyping) {
            if (!chatEventRepository.isSavedLocally(HELP_BOT_IS_TYPING_EVENT_ID)) saveTypingEvent()
        } else {
            deleteTypingEvent()
        }
    }

    /**
     * Built with the fixed id, so save, lookup and delete all address the same event.
     */
    private fun buildTypingEvent() =
        ChatEventApi(
            id = HELP_BOT_IS_TYPING_EVENT_ID,
            type = ChatEventType.isTypingMessage,
            body = "",
            author = DefaultUsers.SYSTEM_AUTHOR_API
        )

    private suspend fun saveTypingEvent() {
        // The indicator is stored with LOCAL_ONLY status and an empty body.
        chatEventRepository.saveEvent(buildTypingEvent(), status = ChatEventStatus.LOCAL_ONLY)
    }

    private suspend fun deleteTypingEvent() {
        chatEventRepository.deleteEvent(id = HELP_BOT_IS_TYPING_EVENT_ID)
    }

    companion object {
        /**
         * This id is shared by the existence check, the save and the delete.
         */
        const val HELP_BOT_IS_TYPING_EVENT_ID = "HELP_BOT_IS_TYPING_EVENT_ID"
    }
}
