/*
 * Wraps one constructor flag saying whether activity tracking is enabled.
 */
package lifecycle

internal class TrackingConfig(private val activityTrackingEnabled: Boolean) {
    fun isActivityTrackingEnabled(): Boolean = activityTrackingEnabled
}
