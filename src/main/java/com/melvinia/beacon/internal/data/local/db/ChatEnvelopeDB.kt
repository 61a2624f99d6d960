package com.melvinia.beacon.internal.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.OffsetDateTime

/**
 * The chat itself: its customer, its assigned agent and the two realtime channels it uses.
 */
@Entity(tableName = "chats")
data class ChatEnvelopeDB(
    @PrimaryKey val id: String,
    val customerId: Long,
    val agentId: Long?,
    val createdAt: OffsetDateTime,
    val updatedAt: OffsetDateTime?,
    val closedAt: OffsetDateTime?,
    val pusherPresence: String,
    val pusherPrivate: String
) {
    val isEnded: Boolean
        get() = closedAt != null
}
