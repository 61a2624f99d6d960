/*
 * Defines the chat header's vocabulary. Actions carry agent and chat changes into the header's
 * reducer, events describe what changed, and a stage-tagged state is what gets shown. The state is
 * Parcelable so it can be saved and restored with its agents and assigned agent.
 */
package chatheader

import android.os.Parcelable
import agentlist.AgentList
import app.chat.model.AuthorUi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import kotlinx.parcelize.Parcelize

/**
 * Inputs to the header: agent list changes, an assignment, an agent leaving, the end of the chat
 * and dismissal.
 */
internal sealed class ChatHeaderAction {
    data class AgentsUpdated(val agents: List<BeaconAgent>) : ChatHeaderAction()
    data class AgentAssigned(val agent: AuthorUi) : ChatHeaderAction()
    data class AgentLeft(val agents: List<BeaconAgent>) : ChatHeaderAction()
    data class EndChat(val shouldAnimate: Boolean) : ChatHeaderAction()
    object Dismiss : ChatHeaderAction()
}

/**
 * What the header reports back. AgentLeft tells whether any agents remain.
 */
internal sealed class ChatHeaderEvent {
    object AgentsEmpty : ChatHeaderEvent()
    object AgentsAvailable : ChatHeaderEvent()
    object AgentAssigned : ChatHeaderEvent()
    data class AgentLeft(val hasAgents: Boolean) : ChatHeaderEvent()
    object ChatEnded : ChatHeaderEvent()
    object Dismiss : ChatHeaderEvent()
}

/**
 * The header's current phase. It decides which of the state's optional fields matter.
 */
internal enum class ChatHeaderStage { INITIAL, AGENTS, AGENT_LEFT, AGENT_ASSIGNED, ENDED }

@Parcelize
internal data class ChatHeaderState(
    val type: ChatHeaderStage,
    val title: String? = null,
    val subtitle: String? = null,
    val agents: AgentList? = null,
    val assignedAgent: AuthorUi? = null
) : Parcelable {

    /** An assigned stage without its agent has nothing to show. */
    val isInvalid: Boolean
        get() = type == ChatHeaderStage.AGENT_ASSIGNED && assignedAgent == null

    /**
     * Null whenever no agent is assigned, whatever the stage.
     */
    val assignedAgentName: String?
        get() = assignedAgent?.displayName
}
