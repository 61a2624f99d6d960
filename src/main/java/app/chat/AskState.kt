/*
 * Three alternative ask-screen states form a sealed hierarchy, so an exhaustive when over AskState
 * handles AskOnly, AskAnswers and AnswersOnly. Every variant carries a signature string.
 */
package app.chat

import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.FocusMode
import home.HomeTab

internal sealed class AskState {
    data class AskOnly(
        val showPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val chatEnabled: Boolean,
        val agents: List<BeaconAgent>,
        val signature: String,
    ) : AskState()

    /**
     * Only this variant holds both agents and suggestions, plus the current tab and focus mode.
     */
    data class AskAnswers(
        val currentTab: HomeTab,
        val suggestions: List<com.melvinia.beacon.internal.domain.model.ArticleUI>,
        val agents: List<BeaconAgent>,
        val showPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val focusMode: FocusMode,
        val signature: String,
    ) : AskState()

    /**
     * Holds no agent or chat flags, only suggestions.
     */
    data class AnswersOnly(
        val suggestions: List<com.melvinia.beacon.internal.domain.model.ArticleUI>,
        val signature: String
    ) : AskState()
}
