/*
 * Applies a newly assigned agent in three steps: it saves the agent in the repository, posts a
 * system line announcing the connection, and then updates the chat state.
 */
package app.chat.usecase

import app.chat.data.ChatRepository
import app.common.LabelResolver
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import app.chat.state.ChatState

internal class StartChatUseCase(
    private val chatState: ChatState,
    private val chatRepository: ChatRepository,
    private val stringResolver: LabelResolver,
    private val saveLineItemUseCase: PostSystemMessageUseCase,
) {

    suspend operator fun invoke(assignedAgent: UserApi) {
        chatRepository.updateAssignedAgent(assignedAgent)

        // When the agent has no display name, the resolver's fallback name is used in the
        // announcement instead.
        val newAgentDisplayName = assignedAgent.displayName
        saveLineItemUseCase.sendMessage(
            stringResolver.chatConnected(newAgentDisplayName ?: stringResolver.chatAgentNameIfMissing())
        )

        chatState.setAssignedAgent(assignedAgent)
    }
}
