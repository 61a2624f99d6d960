/*
 * Sends the customer's typing state over Pusher as the customer's user record, but only when
 * presence channels are ready. Before then the call does nothing.
 */
package app.chat.usecase

import app.chat.data.ChatRepository
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService

internal class CustomerTypingUseCase(
    private val chatRepository: ChatRepository,
    private val pusherService: PusherService
) {

    suspend operator fun invoke(isTyping: Boolean) {
        if (pusherService.isPresenceChannelsReady()) {
            val user = chatRepository.getCustomerAsUserApi()
            pusherService.sendUserTyping(user, isTyping)
        }
    }
}
