package app.error

import app.mvi2.Intent2
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector

/**
 * Unlike BeaconAction.GetBeacon, this command carries an already chosen screen selector.
 */
sealed class BeaconCommand : Intent2 {
    data class GetBeacon(val signature: String, val screenSelector: BeaconScreenSelector) :
        BeaconCommand()
}
