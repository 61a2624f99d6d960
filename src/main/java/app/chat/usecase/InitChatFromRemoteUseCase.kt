/*
 * Picks the chat screen's starting state by checking the remote chat. An uninitialized chat state
 * clears the stored events, resets the state and returns Initial with agent avatars. An
 * initialized one refreshes the chat remotely. A missing, failed or ended chat resets the state
 * and returns Finished as stale user activity. A live one starts the event synchronizer and
 * returns Started or Initial, depending on the cached agent.
 */
package app.chat.usecase

import domain.ConversationRepository
import domain.LoadMode
import app.chat.data.ChatEventRepository
import app.chat.data.ChatMapper
import app.chat.data.ChatRepository
import app.chat.state.ChatState
import datastore.BeaconDatastore
import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler

internal class InitChatFromRemoteUseCase(
    private val datastore: BeaconDatastore,
    private val chatState: ChatState,
    private val chatRepository: ChatRepository,
    private val eventRepository: ChatEventRepository,
    private val chatEventSynchronizerService: ChatEventSynchronizerService,
    private val mapper: ChatMapper,
    private val startChatUseCase: StartChatUseCase,
    private val chatErrorHandler: ChatErrorHandler,
    private val beaconRepository: ConversationRepository,
) {

    suspend operator fun invoke(): LoadChatUseCase.LoadState =
        when {
            chatState.isChatInitialized() -> resumeIfPossible()
            else -> initChat()
        }

    private suspend fun resumeIfPossible(): LoadChatUseCase.LoadState {
        // Read before the refresh; resumeChat reads the agent again and compares the two readings
        // to decide whether to call startChatUseCase.
        val cachedAssignedAgent = chatRepository.getAgent()
        val chat = refreshChat()
        return when {
            chat == null || chat.isEnded -> staleUserActivityResult()
            else -> resumeChat(cachedAssignedAgent)
        }
    }

    private suspend fun initChat() = eventRepository.deleteAllRows().run {
        chatState.resetChat()
        chatInitiatedResult()
    }

    /**
     * Errors go to chatErrorHandler and yield null, which resumeIfPossible treats like an ended
     * chat.
     */
    private suspend fun refreshChat() = runCatching { chatRepository.getChat(LoadMode.REMOTE_ONLY) }
        .onFailure { chatErrorHandler.handleError(it) }
        .getOrNull()

    private suspend fun resumeChat(cachedAssignedAgent: UserDB?): LoadChatUseCase.LoadState {
        val cachedAgent = chatRepository.getAgent()

        // Started before the result is chosen, so it runs even when no agent is cached and Initial
        // is returned.
        chatEventSynchronizerService.start()

        return when {
            cachedAgent == null -> chatInitiatedResult()
            // An agent that is present after the refresh but was absent before it is passed to
            // startChatUseCase. If toUserApi yields null, that call is skipped, yet Started is
            // still returned.
            cachedAssignedAgent == null -> {
                mapper.toUserApi(cachedAgent, excludeLocalOnlyUsers = false)
                    ?.run { startChatUseCase.invoke(this) }
                LoadChatUseCase.LoadState.Started(
                    datastore.settings().allowAttachments,
                    mapper.toAuthorUi(cachedAgent),
                )
            }

            else -> LoadChatUseCase.LoadState.Started(
                datastore.settings().allowAttachments,
                mapper.toAuthorUi(cachedAgent),
            )
        }
    }

    private fun staleUserActivityResult(): LoadChatUseCase.LoadState.Finished {
        chatState.resetChat()
        return LoadChatUseCase.LoadState.Finished(ChatState.ChatEndType.STALE_USER_ACTIVITY)
    }

    private suspend fun chatInitiatedResult() = LoadChatUseCase.LoadState.Initial(
        agents = beaconRepository.getAgentAvatars(),
    )
}
