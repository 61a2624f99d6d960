/*
 * Turns chat header actions into a new ChatHeaderState via setState and into one-off
 * ChatHeaderEvents via pushEvent, which are delivered separately from state. The stage moves among
 * INITIAL, AGENTS, AGENT_ASSIGNED, AGENT_LEFT and ENDED. Each branch copies the previous state, so
 * fields it does not touch carry over. Whether an agent is assigned decides whether agent-list
 * changes push availability events.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import agentlist.agentListOf
import app.chat.model.AuthorUi
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderStage
import chatheader.ChatHeaderState
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.common.mvi.MviReducer
import app.mvi.MviCoroutineConfig
import app.common.LabelResolver

internal class ChatHeaderReducer(
    coroutineConfig: MviCoroutineConfig,
    private val stringResolver: LabelResolver
) : MviReducer<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>(coroutineConfig) {

    override val storeKey: String = "ChatHeaderReducer"

    /**
     * A fresh state is built on each read; only the stage is set, so every other field keeps its
     * constructor default.
     */
    override val initialState: ChatHeaderState
        get() = ChatHeaderState(type = ChatHeaderStage.INITIAL)

    override fun reduce(action: ChatHeaderAction, previousState: ChatHeaderState) {
        when (action) {
            is ChatHeaderAction.AgentsUpdated -> reduceAgents(action.agents, previousState)
            is ChatHeaderAction.AgentAssigned -> reduceAgentAssigned(action.agent, previousState)
            is ChatHeaderAction.AgentLeft -> reduceAgentLeft(action.agents, previousState)
            is ChatHeaderAction.EndChat -> reduceEnded(previousState, action.shouldAnimate)
            is ChatHeaderAction.Dismiss -> reduceDismiss()
        }
    }

    private fun reduceAgents(agents: List<BeaconAgent>, previousState: ChatHeaderState) {
        val nextAgents = agentListOf(agents)
        // Equal lists change nothing and push no event, so repeated identical updates are no-ops.
        if (previousState.agents == nextAgents) return

        // The copy keeps assignedAgent, so the stage becomes AGENTS even while an agent is still
        // assigned.
        val newState =
            previousState.copy(
                type = ChatHeaderStage.AGENTS,
                title = stringResolver.chatHeadingTitle(),
                subtitle = stringResolver.chatHeadingSublabel(),
                agents = nextAgents
            )

        setState(newState)

        if (previousState.assignedAgent != null) {
            // If the previous state has an assigned agent
            // skip the "agents available / not available" event
            return
        }

        // An empty list pushes AgentsEmpty and any non-empty list pushes AgentsAvailable. For
        // example, a first update with no agents yields AgentsEmpty.
        if (nextAgents.items.isEmpty()) {
            pushEvent(ChatHeaderEvent.AgentsEmpty)
        } else {
            pushEvent(ChatHeaderEvent.AgentsAvailable)
        }
    }

    private fun reduceAgentAssigned(agent: AuthorUi, previousState: ChatHeaderState) {
        // Assigning the same agent again changes nothing and pushes no event.
        if (previousState.assignedAgent == agent) return

        val newState =
            previousState.copy(
                type = ChatHeaderStage.AGENT_ASSIGNED,
                assignedAgent = agent
            )

        setState(newState)
        pushEvent(ChatHeaderEvent.AgentAssigned)
    }

    private fun reduceAgentLeft(agents: List<BeaconAgent>, previousState: ChatHeaderState) {
        // The agent list is not updated either in this case, so the whole action is dropped.
        if (previousState.assignedAgent == null) return // no agent assigned

        val nextAgents = agentListOf(agents)
        // Taken from the new list and carried in the event, so its consumer knows whether agents
        // remain after the departure.
        val hasAgents = nextAgents.items.isNotEmpty()

        // Clearing assignedAgent means the next AgentsUpdated will push availability events again.
        val newState =
            previousState.copy(
                type = ChatHeaderStage.AGENT_LEFT,
                title = stringResolver.chatHeadingTitle(),
                subtitle = stringResolver.chatHeadingSublabel(),
                agents = nextAgents,
                assignedAgent = null
            )

        setState(newState)
        pushEvent(ChatHeaderEvent.AgentLeft(hasAgents))
    }

    private fun reduceDismiss() {
        // No state change; the dismissal travels only as an event.
        pushEvent(ChatHeaderEvent.Dismiss)
    }

    /**
     * There is no duplicate guard, so every EndChat sets ENDED and the ended title while keeping
     * subtitle and agents. With shouldAnimate false the state still changes, but no ChatEnded
     * event is pushed.
     */
    private fun reduceEnded(previousState: ChatHeaderState, shouldAnimate: Boolean) {
        val newState =
            previousState.copy(
                type = ChatHeaderStage.ENDED,
                title = stringResolver.chatEndedTitle()
            )

        setState(newState)

        if (shouldAnimate) {
            pushEvent(ChatHeaderEvent.ChatEnded)
        }
    }
}
