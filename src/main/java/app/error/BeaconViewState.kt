/*
 * Models the beacon screen's display as a sealed hierarchy: the NoContent and Idle placeholders,
 * or a Ready state that holds the Ask context together with either suggested articles or a search
 * result, plus the focus mode and current tab.
 */
package app.error

import app.mvi2.ViewState
import app.chat.SearchResult
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.model.FocusMode
import agent.Agents
import home.HomeTab

sealed class BeaconViewState : ViewState {
    object NoContent : BeaconViewState()
    object Idle : BeaconViewState()

    sealed class Ready : BeaconViewState()
    data class ReadySuggestions(
        val ask: Ask,
        val result: Answer.SuggestionsAnswer,
        val focusMode: FocusMode,
        val currentTab: HomeTab
    ) : Ready()

    data class ReadySearch(
        val ask: Ask,
        val result: Answer.SearchAnswer,
        val focusMode: FocusMode,
        val currentTab: HomeTab
    ) : Ready()

    /**
     * Ask is itself a BeaconViewState, so it can be emitted alone as well as nested inside a Ready
     * state.
     */
    data class Ask(
        val hasPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val agents: Agents
    ) : BeaconViewState()

    sealed class Answer : BeaconViewState() {
        data class SuggestionsAnswer(val suggestions: List<ArticleUI>) : Answer()
        data class SearchAnswer(val searchResult: SearchResult) : Answer()
    }

}
