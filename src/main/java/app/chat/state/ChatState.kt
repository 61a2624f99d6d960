package app.chat.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.chat.data.ChatDatastore
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import state.ChatStates

/**
 * The state of the current chat, kept in [ChatDatastore] so it outlives the screen. Each change
 * the chat screen must show is posted to [stateUpdates].
 */
class ChatState(private val chatDatastore: ChatDatastore) {

    enum class ChatEndType {
        NO_AGENTS_AVAILABLE,
        USER_END_CHAT,
        USER_END_CHAT_UNASSIGNED,
        STALE_USER_ACTIVITY,
        AGENT_END_CHAT,
        STALE_UNASSIGNED
    }

    sealed class ChatStateUpdate {
        object Unknown : ChatStateUpdate()
        object EmailMissing : ChatStateUpdate()
        object Connected : ChatStateUpdate()
        object AgentLeft : ChatStateUpdate()
        data class AgentAssigned(val agent: UserApi) : ChatStateUpdate()
        data class Ended(val reason: ChatEndType) : ChatStateUpdate()
        object Closed : ChatStateUpdate()
    }

    private val updates = MutableLiveData<ChatStateUpdate>(ChatStateUpdate.Unknown)

    val stateUpdates: LiveData<ChatStateUpdate>
        get() = updates

    private var status: ChatStates.ChatState
        get() = chatDatastore.chatState
        set(value) = chatDatastore.setChatState(value)

    fun onEmailRequired() {
        status = ChatStates.ChatState.EMAIL_REQUIRED
        updates.postValue(ChatStateUpdate.EmailMissing)
    }

    fun onChatCreated() {
        status = ChatStates.ChatState.CREATED
    }

    fun onChatStarted() {
        updates.postValue(ChatStateUpdate.Connected)
    }

    fun setAssignedAgent(agent: UserApi) {
        status = ChatStates.ChatState.ASSIGNED
        updates.postValue(ChatStateUpdate.AgentAssigned(agent))
    }

    fun endChat(type: ChatEndType) {
        chatDatastore.setFinishedReason(type)
        status = ChatStates.ChatState.ENDED
        updates.postValue(ChatStateUpdate.Ended(type))
    }

    fun isAssigned(): Boolean = status == ChatStates.ChatState.ASSIGNED

    /**
     * A chat was created and has not ended.
     */
    fun isChatInitialized(): Boolean =
        status == ChatStates.ChatState.CREATED || status == ChatStates.ChatState.ASSIGNED

    fun isChatActive(): Boolean = isChatInitialized()

    fun isAlreadyConnectedWithCurrentSession(): Boolean = isChatActive()

    /**
     * The agent has gone: the chat goes on, waiting for another agent.
     */
    fun reset() {
        if (isChatInitialized()) status = ChatStates.ChatState.CREATED
        updates.postValue(ChatStateUpdate.AgentLeft)
    }

    /**
     * Forgets the chat, so the next one starts afresh.
     */
    fun resetChat() {
        status = ChatStates.ChatState.IDLE
    }
}
