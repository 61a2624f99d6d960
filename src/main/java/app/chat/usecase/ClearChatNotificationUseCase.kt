/*
 * Removes the displayed chat notification, using the chat id kept in the chat datastore as its
 * key.
 */
package app.chat.usecase

import app.chat.data.ChatDatastore
import notification.ChatNotificationDisplayer

/**
 * Clears the chat notification for the current chat.
 */
internal class ClearChatNotificationUseCase(
    private val chatDatastore: ChatDatastore,
    private val chatNotificationDisplayer: ChatNotificationDisplayer
) {

    fun clearNotification() {
        // A blank or empty chat id means there is no current chat, so nothing is cleared.
        val chatId = chatDatastore.chatId
            .takeIf { it.isNotBlank() }
            ?: return

        chatNotificationDisplayer.clearNotification(chatId)
    }
}
