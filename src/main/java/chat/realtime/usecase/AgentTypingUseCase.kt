/*
 * Shows a local-only "agent is typing" event and removes it either after a timeout or when typing
 * is reported as stopped. setTyping(true) saves the event and restarts the countdown, and
 * setTyping(false) cancels the countdown and deletes the event at once. The timer Job is shared
 * state: each restart cancels the previous countdown before launching a new one, so only the
 * latest countdown deletes the event. Saving and deleting both use one fixed event id.
 */
package chat.realtime.usecase

import app.chat.data.ChatEventRepository
import app.chat.data.ChatMapper
import app.chat.data.ChatRepository
import logging.AppLogger
import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AgentTypingUseCase(
    private val chatEventRepository: ChatEventRepository,
    private val chatRepository: ChatRepository,
    private val mapper: ChatMapper,
    ioContext: CoroutineContext = Dispatchers.IO,
    private var timer: Job = Job(),
) {

    companion object {
        /**
         * Delay in milliseconds after the last typing signal. For example, signals 1000 ms apart
         * keep the event shown, and it goes 2200 ms after the last one.
         */
        const val timeUntilHidden = 2200L
        /**
         * The same id is used to save and delete the event, and MessageAddedUseCase checks this
         * same literal.
         */
        private const val AGENT_IS_TYPING_EVENT_ID = "AGENT_IS_TYPING_EVENT_ID"
    }

    /**
     * Logs failures from timer coroutines instead of letting them propagate out of the scope.
     */
    private class AgentTypingExceptionHandler :
        CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLogger.e(exception, " AgentTypingUseCase CoroutineExceptionHandler Caught ${exception.message}")
        }
    }

    private val exceptionHandler = AgentTypingExceptionHandler()
    // A supervisor, so a timer that fails does not cancel the scope for the timers after it.
    private val scope = CoroutineScope(SupervisorJob() + ioContext + exceptionHandler)

    private fun buildTypingEvent(user: UserApi): ChatEventApi {
        return ChatEventApi(
            id = AGENT_IS_TYPING_EVENT_ID,
            type = ChatEventType.isTypingMessage,
            body = "",
            author = user
        )

    }

    // Restarts the countdown after which the local typing event is removed.
    private suspend fun runTypingTimeout() {
        // Cancelling first means an older countdown cannot delete the event shown by a newer
        // typing signal.
        timer.cancel()
        timer = scope.launch {
            delay(timeUntilHidden)
            chatEventRepository.deleteEvent(AGENT_IS_TYPING_EVENT_ID)
        }
    }

    private suspend fun whenAgentIsTyping() {
        // With no agent, or no mapped user, nothing is saved and the timer is left untouched.
        val agent = chatRepository.getAgent() ?: return

        val agentUserApi = mapper.toUserApi(agent, true) ?: return
        val agentTypingEventApi = buildTypingEvent(user = agentUserApi)

        chatEventRepository.saveEvent(agentTypingEventApi, status = ChatEventStatus.LOCAL_ONLY)

        runTypingTimeout()
    }

    private suspend fun clearTypingState() {
        // Cancelling first stops a pending countdown from deleting a typing event saved after this
        // call.
        timer.cancel()
        chatEventRepository.deleteEvent(AGENT_IS_TYPING_EVENT_ID)
    }

    suspend fun setTyping(isTyping: Boolean) {
        if (isTyping) {
            whenAgentIsTyping()
        } else {
            clearTypingState()
        }
    }
}
