/*
 * Contract for trackers that take session details carrying an id and expose their active state and
 * type.
 */
package app.session

interface SessionTracker {
    fun reportSession(sessionDetails: SessionDetails)

    val isActive: Boolean
    val type: SessionType

    enum class SessionType {
        CRASHLYTICS,
        PERFORMANCE,
        MATT_SAYS_HI;
    }

    data class SessionDetails(
        val sessionId: String,
    )
}
