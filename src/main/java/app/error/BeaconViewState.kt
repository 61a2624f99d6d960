package app.error

import app.mvi2.ViewState
import app.chat.SearchResult
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.model.FocusMode
import agent.Agents
import home.HomeTab

sealed class BeaconViewState : ViewState {
    object Empty : BeaconViewState()
    object Idle : BeaconViewState()

    sealed class Ready : BeaconViewState() {
        /**
         * Each Ready variant fixes its Answer subtype, so suggestions and search results never
         * share one state.
         */
        data class WithSuggestions(
            val ask: Ask,
            val answer: Answer.WithSuggestions,
            val focusMode: FocusMode,
            val currentTab: HomeTab
        ) : Ready()

        data class WithSearch(
            val ask: Ask,
            val answer: Answer.WithSearch,
            val focusMode: FocusMode,
            val currentTab: HomeTab
        ) : Ready()
    }

    /**
     * Ask and Answer are view states themselves, so they can be emitted alone as well as inside
     * Ready.
     */
    data class Ask(
        val hasPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val agents: Agents
    ) : BeaconViewState()

    sealed class Answer : BeaconViewState() {
        data class WithSuggestions(val suggestions: List<ArticleUI>) : Answer()
        data class WithSearch(val searchResult: SearchResult) : Answer()
    }

}
