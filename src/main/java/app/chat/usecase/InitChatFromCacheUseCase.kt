/*
 * Picks the chat screen's starting state from local data alone. Without a cached chat, with an
 * uninitialized chat state, or with an ended chat, it returns Initial carrying agent avatars.
 * Otherwise it returns Started, with the attachment setting and the mapped agent, only when the
 * chat is active and a cached agent with a valid id exists.
 */
package app.chat.usecase

import domain.ConversationRepository
import domain.LoadMode
import app.chat.data.ChatMapper
import app.chat.data.ChatRepository
import app.chat.state.ChatState
import datastore.BeaconDatastore

internal class InitChatFromCacheUseCase(
    private val datastore: BeaconDatastore,
    private val chatState: ChatState,
    private val chatRepository: ChatRepository,
    private val mapper: ChatMapper,
    private val beaconRepository: ConversationRepository,
) {

    suspend operator fun invoke(): LoadChatUseCase.LoadState {
        val cachedChat = chatRepository.getChat(LoadMode.CACHE) ?: return getInitial()

        return if (chatState.isChatInitialized() && !cachedChat.isEnded) {
            cachedChat.agentId.let { loadChatFieldFromCache(it) }
        } else {
            getInitial()
        }
    }

    private suspend fun getInitial() = LoadChatUseCase.LoadState.Initial(
        agents = beaconRepository.getAgentAvatars(),
    )

    private suspend fun loadChatFieldFromCache(agentId: Long?): LoadChatUseCase.LoadState {
        val cachedAgent = chatRepository.getAgent()
        // The null check lets cachedAgent be mapped below as non-null.
        val agentAvailable = chatState.isChatActive() && cachedAgent != null && agentId.isValidAgentId()

        return if (agentAvailable) {
            LoadChatUseCase.LoadState.Started(
                datastore.settings().allowAttachments,
                mapper.toAuthorUi(cachedAgent),
            )
        } else {
            getInitial()
        }
    }

    /**
     * Null and any id up to 1 fail, so 1 gives false and 2 gives true.
     */
    private fun Long?.isValidAgentId() = this != null && this > 1L
}
