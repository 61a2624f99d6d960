package agent

import com.melvinia.beacon.internal.domain.model.BeaconAgent

/**
 * The agents a screen shows to say who will answer.
 */
data class Agents(val items: List<BeaconAgent>)
