/*
 * Avatar data for agents: initials plus an image that may be null, taken from each agent by
 * fromParticipant.
 */
package agents

import com.melvinia.beacon.internal.domain.model.BeaconAgent

internal data class AgentRenderData(val initials: String, val image: String?)

internal data class AgentsRenderData(val agents: List<AgentRenderData>)

internal fun fromParticipant(agent: BeaconAgent) = AgentRenderData(agent.initials, agent.image)
