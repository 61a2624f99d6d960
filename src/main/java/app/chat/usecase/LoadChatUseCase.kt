/*
 * Picks one of two injected initializers by the cache flag and returns its LoadState, which is one
 * of three states: agents before a chat, a started chat's settings and agent, or an end reason.
 */
package app.chat.usecase

import app.chat.model.AuthorUi
import app.chat.state.ChatState
import com.melvinia.beacon.internal.domain.model.BeaconAgent

internal class LoadChatUseCase(
    private val initChatFromCache: InitChatFromCacheUseCase,
    private val initChatFromRemote: InitChatFromRemoteUseCase
) {

    sealed class LoadState {
        data class Initial(val agents: List<BeaconAgent>) : LoadState()
        data class Started(val attachmentsEnabled: Boolean, val assignedAgent: AuthorUi) :
            LoadState()

        data class Finished(val reason: ChatState.ChatEndType) : LoadState()
    }

    suspend fun loadChat(fromCache: Boolean): LoadState = if (fromCache) {
        initChatFromCache()
    } else {
        initChatFromRemote()
    }
}
