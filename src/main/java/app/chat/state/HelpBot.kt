package app.chat.state

import app.chat.data.ChatEventRepository
import app.chat.data.ChatIdGenerator
import app.common.LabelResolver
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * Posts the bot's own messages into the chat. They stay on the device.
 */
internal class HelpBot(
    private val chatEventRepository: ChatEventRepository,
    private val chatIdGenerator: ChatIdGenerator,
    private val labels: LabelResolver
) {
    suspend fun onAgentLeft(name: String) = post(labels.chatbotAgentDisconnectedMessage(name))

    suspend fun onInactivityCustomer() = post(labels.chatbotInactivityPrompt())

    suspend fun sendFallback() = post(labels.chatbotGenericError())

    private suspend fun post(message: String) {
        chatEventRepository.saveEvent(
            ChatEventApi(
                id = chatIdGenerator.generate(),
                type = ChatEventType.message,
                body = message,
                author = DefaultUsers.SYSTEM_AUTHOR_API
            ),
            ChatEventStatus.LOCAL_ONLY
        )
    }
}
