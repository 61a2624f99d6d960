/*
 * Builds the home screen's AskState from the remote config, the datastore and the conversation
 * repository. loadHome stores the signature, loads the config, runs customer identification, then
 * picks a focus mode and tab. It then hands off to one of three private builders, chosen by the
 * messaging and docs flags. Those builders share helpers that write the previous-conversations
 * flag to the datastore and read its readiness flags, so each call has side effects beyond the
 * returned state.
 */
package home.usecase

import app.chat.AskState
import app.chat.usecase.ChatAgentAvailabilityUseCase
import articles.ArticleSuggestionsUseCase
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.FocusMode
import domain.ConversationRepository
import home.HomeTab
import home.NoHomeContentException
import datastore.BeaconDatastore

internal class HomeInitUseCase(
    private val datastore: BeaconDatastore,
    private val repository: ConversationRepository,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase,
    private val getArticleSuggestionsUseCase: ArticleSuggestionsUseCase,
    private val getConfigUseCase: GetConfigUseCase,
) {
    suspend fun loadHome(signature: String, homeTab: HomeTab?, askTabSelectedOverride: Boolean): AskState {
        // A blank signature leaves any stored signature untouched, but the blank value is still
        // passed into the returned state.
        if (signature.isNotBlank()) {
            datastore.setSignature(signature)
        }

        // A failed config load rethrows its own cause, so nothing below runs and the caller sees
        // the original exception.
        val config = when (val result = getConfigUseCase()) {
            is GetConfigUseCase.ConfigResult.ConfigSuccess -> result.config
            is GetConfigUseCase.ConfigResult.ConfigFailure -> throw result.cause
        }

        // Identification runs before any state is built and can update the datastore's
        // customer-missing flag; its returned result is not inspected here.
        identifyCustomerUseCase.identify()

        // The repository is only queried for agent avatars when messaging is on; otherwise agents
        // is an empty list.
        val agents = when {
            !config.messagingEnabled -> emptyList()
            else -> repository.getAgentAvatars()
        }

        // The override wins over the configured mode: with the override true and any configured
        // mode, focusMode is ASK_FIRST and the default tab becomes ASK.
        val focusMode = if (askTabSelectedOverride) {
            FocusMode.ASK_FIRST
        } else {
            config.display.focusMode
        }

        val defaultTab = when (focusMode) {
            FocusMode.ASK_FIRST -> HomeTab.ASK
            else -> HomeTab.default()
        }
        // An explicit tab from the caller always beats the derived default; only null falls back
        // to it.
        val tab = homeTab ?: defaultTab

        // Four flag combinations: docs only, messaging only, both, or neither, and the last throws
        // NoHomeContentException. Focus mode and tab only reach the combined state.
        return when {
            !config.messagingEnabled && config.docsEnabled -> {
                loadAnswersOnly(signature = signature)
            }

            config.messagingEnabled && !config.docsEnabled -> {
                val chatEnabled = config.messaging.chatEnabled
                loadAskOnly(signature = signature, chatEnabled = chatEnabled, agents = agents)
            }

            config.messagingEnabled && config.docsEnabled -> {
                val chatEnabled = config.messaging.chatEnabled
                loadBothAskAnswers(
                    signature = signature,
                    focusMode = focusMode,
                    chatEnabled = chatEnabled,
                    agents = agents,
                    homeTab = tab,
                )
            }

            else -> throw NoHomeContentException()
        }
    }

    /**
     * Checks chat availability, records whether unread conversations exist, loads article
     * suggestions, and only then reads the readiness flags for showPreviousMessages.
     */
    private suspend fun loadBothAskAnswers(
        signature: String,
        homeTab: HomeTab,
        focusMode: FocusMode,
        chatEnabled: Boolean,
        agents: List<BeaconAgent>
    ): AskState.AskAnswers {
        val isChatAvailable = isChatAvailable(chatEnabled)
        datastore.setHasPreviousConversations(hasPreviousConversations())
        val articleUiList = getArticleSuggestionsUseCase().toArticleUiList()

        return AskState.AskAnswers(
            currentTab = homeTab,
            suggestions = articleUiList,
            agents = agents,
            showPreviousMessages = isHomeContentReady(),
            chatAgentsAvailable = isChatAvailable,
            focusMode = focusMode,
            signature = signature,
        )
    }

    /**
     * Docs-only state needs just the article suggestions, so neither the datastore flags nor chat
     * availability are touched.
     */
    private suspend fun loadAnswersOnly(
        signature: String,
    ): AskState.AnswersOnly {
        val articleUiList = getArticleSuggestionsUseCase().toArticleUiList()

        return AskState.AnswersOnly(
            suggestions = articleUiList,
            signature = signature,
        )
    }

    private suspend fun loadAskOnly(
        signature: String,
        chatEnabled: Boolean,
        agents: List<BeaconAgent>
    ): AskState.AskOnly {
        // The flag is written before readiness is read, matching the order used in
        // loadBothAskAnswers.
        datastore.setHasPreviousConversations(hasPreviousConversations())
        val showPreviousMessages = isHomeContentReady()
        val isChatAvailable = isChatAvailable(chatEnabled)

        return AskState.AskOnly(
            showPreviousMessages = showPreviousMessages,
            chatAgentsAvailable = isChatAvailable,
            chatEnabled = chatEnabled,
            agents = agents,
            signature = signature,
        )
    }

    /**
     * Returns false without touching the repository when the datastore reports disabled; otherwise
     * true only for a positive unread count, so a count of 0 gives false.
     */
    private suspend fun hasPreviousConversations(): Boolean {
        if (datastore.isEnabled().not()) return false
        return repository.getUnreadCount() > 0
    }

    /**
     * The availability use case is only invoked when chat is enabled in config; disabled chat
     * short-circuits to false.
     */
    private suspend fun isChatAvailable(chatEnabled: Boolean) =
        if (chatEnabled) {
            chatAgentAvailabilityUseCase()
        } else {
            false
        }

    private fun List<ArticleApi>.toArticleUiList() = map { ArticleUI.fromApi(it) }

    /**
     * Previous messages show only when both the chat and docs ready flags are set; either one
     * false hides them.
     */
    private fun isHomeContentReady(): Boolean = datastore.isChatReady() && datastore.isDocsReady()
}
