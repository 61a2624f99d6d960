package com.melvinia.beacon.internal.data.local.db

import android.net.Uri
import androidx.room.TypeConverter
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * Times are stored as epoch milliseconds, so ORDER BY sorts them in time order.
 */
class Converters {
    @TypeConverter
    fun fromOffsetDateTime(value: OffsetDateTime?): Long? = value?.toInstant()?.toEpochMilli()

    @TypeConverter
    fun toOffsetDateTime(value: Long?): OffsetDateTime? =
        value?.let { OffsetDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.UTC) }

    @TypeConverter
    fun fromUri(value: Uri?): String? = value?.toString()

    @TypeConverter
    fun toUri(value: String?): Uri? = value?.let { Uri.parse(it) }
}
