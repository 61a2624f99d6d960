package com.melvinia.beacon.internal.data.local.db

import androidx.room.Entity

/**
 * A link preview of one event. An event has at most one row per url.
 */
@Entity(tableName = "unfurled_media", primaryKeys = ["eventId", "url"])
data class UnfurledMediaDB(
    val eventId: String,
    val url: String,
    val type: String?,
    val title: String?,
    val description: String?,
    val thumbnailUrl: String?,
    val mime: String?,
    val html: String?
) {
    fun id(): String = "$eventId-$url"
}
