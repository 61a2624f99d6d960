/*
 * Stores a text line as a chat event written by the fixed system author, with a newly generated
 * id.
 */
package app.chat.usecase

import app.chat.data.ChatEventRepository
import app.chat.data.ChatIdGenerator
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal class PostSystemMessageUseCase(
    private val chatIdGenerator: ChatIdGenerator,
    private val chatEventRepository: ChatEventRepository
) {

    /**
     * The event goes only to the repository, already marked RECEIVED and typed lineItem; nothing
     * here calls the remote API.
     */
    suspend fun sendMessage(message: String) {
        chatEventRepository.saveEvent(
            ChatEventApi(
                id = chatIdGenerator.generate(),
                type = ChatEventType.lineItem,
                body = message,
                author = DefaultUsers.SYSTEM_AUTHOR_API
            ),
            ChatEventStatus.RECEIVED
        )
    }
}
