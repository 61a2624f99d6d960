package app.chat.data

import app.chat.state.ChatState.ChatEndType
import state.ChatStates.ChatState

/**
 * Persists the state of the current chat: its id, token, state and the reason it finished.
 */
interface ChatDatastore {
    var chatId: String

    fun setFinishedReason(value: ChatEndType)

    val chatState: ChatState

    /**
     * Returns true only when the given id equals the id of the chat currently stored.
     */
    fun isCurrentChat(aChatId: String): Boolean

    fun setChatState(aState: ChatState)

    fun getChatToken(): String

    fun setChatToken(aChatToken: String)

    fun clear()
}
