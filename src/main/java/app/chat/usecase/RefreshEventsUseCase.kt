/*
 * Reloads all chat events and re-adds as RECEIVED those that are agent messages. API-specific
 * errors reach the caller, while any other failure is passed to the error handler and goes no
 * further.
 */
package app.chat.usecase

import app.chat.data.ChatEventRepository
import app.chat.data.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatApiThrowable
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal class RefreshEventsUseCase(
    private val chatRepository: ChatRepository,
    private val eventRepository: ChatEventRepository,
    private val chatErrorHandler: ChatErrorHandler
) {

    @Suppress("TooGenericExceptionCaught")
    suspend fun refresh() {
        try {
            val events = eventRepository.loadAllChatEvents()
            val customer = chatRepository.getCustomer()
            events
                .filter { it.isAgentMessage(customer.id) }
                .forEach { eventRepository.addNewEvent(it, ChatEventStatus.RECEIVED) }
        } catch (throwable: ChatApiThrowable) {
            throw throwable
        } catch (throwable: Throwable) {
            chatErrorHandler.handleError(throwable)
        }
    }

    /**
     * A null author also passes, since its null id never equals the customer id.
     */
    private fun ChatEventApi.isAgentMessage(customerId: Long) =
        type == ChatEventType.message && !isAuthorAnonymous && author?.id != customerId
}
