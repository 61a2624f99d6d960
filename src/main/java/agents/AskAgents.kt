/*
 * Wraps an agent list, unchanged, as the ask tab's Agents.
 */
package agents

import agent.Agents
import com.melvinia.beacon.internal.domain.model.BeaconAgent

internal fun List<BeaconAgent>.toAskAgents(): Agents = Agents(this)
