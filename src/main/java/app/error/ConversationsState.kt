/*
 * Sealed ViewState for a conversation list: idle, loading, loaded, appended page, empty, or
 * failed.
 */
package app.error

import app.mvi2.ViewState
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

internal sealed class ConversationsState : ViewState {
    object Idle : ConversationsState()

    object Loading : ConversationsState()

    data class Conversations(
        val convos: List<ConversationPreviewApi>,
        val hasMorePages: Boolean
    ) : ConversationsState()

    /**
     * Same fields as Conversations, yet a distinct type, so an extra page is told apart from a
     * first load.
     */
    data class MoreConversations(
        val convos: List<ConversationPreviewApi>,
        val hasMorePages: Boolean
    ) : ConversationsState()

    object Empty : ConversationsState()

    object Failure : ConversationsState()
}
