package agent

import com.melvinia.beacon.internal.domain.model.BeaconAgent

/** The agents the ask tab shows. */
data class Agents(val items: List<BeaconAgent>)
