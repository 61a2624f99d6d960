/*
 * Once a chat exists, looks up the customer by id and passes every event that was queued while
 * waiting for chat creation through the same steps: store that customer as its author, map the
 * event with the customer to its API form, then upload it.
 */
package app.chat.usecase

import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UserDB
import app.chat.data.ChatEventRepository
import app.chat.data.ChatMapper
import app.chat.data.UserRepository
import logging.AppLogger

internal class UploadEventsPostChatCreationUseCase(
  private val chatEventRepository: ChatEventRepository,
  private val chatUserRepository: UserRepository,
  private val mapper: ChatMapper,
) {
  suspend operator fun invoke(customerId: Long) {
    // An unknown customer id stops here, so the queued events stay waiting and nothing is
    // uploaded.
    val customer = chatUserRepository.getUserById(customerId) ?: return
    updateAndUploadWaitingChatCreationEvents(customer)
  }

  /**
   * Sets the given customer as the author of every event waiting for chat creation,
   * then uploads each event.
   */
  private suspend fun updateAndUploadWaitingChatCreationEvents(customer: UserDB) {
    val events = chatEventRepository.loadWaitingChatCreationEvents()
    events.forEach { event ->
      chatEventRepository.updateAuthor(event.id, customer.id)
      val eventFull = ChatEventDao.EventFull(event, customer)
      val eventApi = mapper.toEventApi(eventFull)
      chatEventRepository.uploadEvent(eventApi)
    }
    AppLogger.info("Uploaded ${events.size} events now that chat has been created")
  }
}
