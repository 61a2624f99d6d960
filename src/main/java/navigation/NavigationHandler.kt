package navigation

import android.app.Activity

/**
 * Closes the SDK's screens: the activity finishes with the result on which each Beacon screen
 * below it finishes too (BaseBeaconActivity.onActivityResult).
 */
internal class NavigationHandler {
    fun close(activity: Activity): Boolean {
        activity.setResult(CLOSED_BEACON)
        activity.finish()
        return true
    }

    private companion object {
        const val CLOSED_BEACON = 2001
    }
}
