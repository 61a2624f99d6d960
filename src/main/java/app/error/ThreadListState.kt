/*
 * ViewState for a thread list: a conversation or more adapter items.
 */
package app.error

import app.chat.ConversationUi
import app.mvi2.ViewState
import conversation.ConversationAdapterItem

internal sealed class ThreadListState : ViewState {
    internal data class Conversation(val conversation: ConversationUi) : ThreadListState()

    internal data class MoreThreads(
        val threads: List<ConversationAdapterItem>,
        val hasMoreThreads: Boolean
    ) : ThreadListState()

    /**
     * Extends ViewState.ErrorState rather than ThreadListState, so it is not a subtype of the
     * sealed parent.
     */
    internal class ThreadListError(error: Throwable) : ViewState.ErrorState(error)
}
