/*
 * A Parcelable list of agents; agentListOf builds it from a copy made with toList().
 */
package agentlist

import android.os.Parcelable
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class AgentList(val items: List<BeaconAgent>) : Parcelable

internal fun agentListOf(agents: List<BeaconAgent>) = AgentList(agents.toList())
