/*
 * Ends the chat in local state first, with an end type chosen by whether the chat is assigned, and
 * then tells the server; an API failure is only logged, so the chat stays ended locally.
 */
package app.chat.usecase

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import logging.AppLogger
import app.chat.state.ChatState

internal class UserEndsChatUseCase(
  private val chatState: ChatState,
  private val chatApiClient: ChatApiClient,
) {
  suspend operator fun invoke() {
    chatState.endChat(
      type = endChatType(),
    )

    try {
      chatApiClient.endChat()
    } catch (e: Throwable) {
      AppLogger.warn("Ignoring error ending chat via API: ${e.message}")
    }
  }

  private fun endChatType(): ChatState.ChatEndType {
    return when {
      chatState.isAssigned() -> ChatState.ChatEndType.USER_END_CHAT
      else -> ChatState.ChatEndType.USER_END_CHAT_UNASSIGNED
    }
  }
}
