package app.error

import app.mvi2.ViewAction
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector

/**
 * Unlike BeaconAction.GetBeaconWithOverride, this command carries an already chosen screen selector.
 */
sealed class BeaconCommand : ViewAction {
    data class GetBeacon(val signature: String, val screenSelector: BeaconScreenSelector) :
        BeaconCommand()
}
