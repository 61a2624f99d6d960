/*
 * Checks a customer's typed text and stores it as a new chat message event. sendMessage rejects
 * blank text, picks a status through shouldQueueMessage, builds the event with a new id, the
 * trimmed text and the customer as author, and passes it to the event repository. A message meant
 * for upload is stored as WAITING_CHAT_CREATION while the datastore holds no chat id. Any other
 * status passes through unchanged.
 */
package app.chat.usecase

import app.chat.data.ChatDatastore
import app.chat.data.ChatEventRepository
import app.chat.data.ChatIdGenerator
import app.chat.data.ChatRepository
import logging.AppLogger
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal class SendChatMessageUseCase(
    private val chatIdGenerator: ChatIdGenerator,
    private val chatDatastore: ChatDatastore,
    private val chatEventRepository: ChatEventRepository,
    private val chatRepository: ChatRepository,
    private val chatErrorHandler: ChatErrorHandler,
) {

    /*  A message meant for upload is queued (not synched to the API)
        unless we already have a chatId
    */
    private fun shouldQueueMessage(messageStatus: ChatEventStatus) : Boolean{
        val hasChatId = chatDatastore.chatId.isNotEmpty()
        val isMessageToSendToServer = messageStatus == ChatEventStatus.TO_UPLOAD
        // For example, TO_UPLOAD with an empty chatId gives true. TO_UPLOAD with a chat id present
        // gives false, and so does any other status.
        return isMessageToSendToServer && !hasChatId
    }

    /** Returns false when the message was blank or storing or uploading it failed. */
    suspend fun sendMessage(message: String, messageStatus: ChatEventStatus = ChatEventStatus.TO_UPLOAD): Boolean {
        if (message.isBlank()) {
            AppLogger.info("Message is empty. Chat event not sent!")
            return false
        } else {
            val status = if (shouldQueueMessage(messageStatus)) {
                ChatEventStatus.WAITING_CHAT_CREATION
            } else {
                messageStatus
            }

            // Only the stored body is trimmed, so "  hi " is saved as "hi". The blank check above
            // ensures the trimmed body is never empty.
            val event = ChatEventApi(
                id = chatIdGenerator.generate(),
                type = ChatEventType.message,
                body = message.trim(),
                author = chatRepository.getCustomerAsUserApi()
            )

            try {
                chatEventRepository.addNewEvent(event, status)
            } catch (t: Throwable) {
                // A storing failure goes to the handler and becomes false instead of being thrown.
                // getCustomerAsUserApi runs outside this try, so its failures still reach the
                // caller.
                chatErrorHandler.handleChatMissingOrIgnore(t)
                return false
            }
        }
        return true
    }
}
