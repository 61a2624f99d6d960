package com.melvinia.beacon.internal.domain.model

/**
 * Something the customer did before getting in touch; sent along with a new conversation or chat.
 */
sealed class TimelineEvent(val type: String) {
    val timestamp: Long = System.currentTimeMillis()

    class ChatStarted : TimelineEvent("chat-started")

    companion object {
        fun convertTimelineEventListForApi(events: List<TimelineEvent>): List<TimelineEventApi> =
            events.map { TimelineEventApi(it.type, it.timestamp) }
    }
}

data class TimelineEventApi(val type: String, val timestamp: Long)
