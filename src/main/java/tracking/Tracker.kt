package tracking

import com.melvinia.beacon.internal.domain.model.TimelineEvent

/**
 * Collects what the customer did until the events are sent with a new chat.
 */
class Tracker {
    private val events = mutableListOf<TimelineEvent>()

    @Synchronized
    fun track(event: TimelineEvent) {
        events += event
    }

    @Synchronized
    fun getTimelineEvents(): List<TimelineEvent> = events.toList()

    @Synchronized
    fun clear() {
        events.clear()
    }
}
