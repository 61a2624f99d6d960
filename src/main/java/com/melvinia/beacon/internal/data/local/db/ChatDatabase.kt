/*
 * Room database for chats, events, users, attachments and link previews, with one DAO per table
 * and a reset that empties them all.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Database(
    entities = [ChatEventDB::class, UserDB::class, ChatEnvelopeDB::class, AttachmentDB::class, UnfurledMediaDB::class],
    version = 1,
    exportSchema = false
)
/**
 * Stores OffsetDateTime as epoch milliseconds and Uri as a string.
 */
@TypeConverters(Converters::class)
abstract class ChatDatabase : RoomDatabase() {
    abstract fun chatEventDao(): ChatEventDao
    abstract fun attachmentDao(): AttachmentDao
    abstract fun unfurledMediaDao(): UnfurledMediaDao
    abstract fun chatEnvelopeDao(): ChatEnvelopeDAO
    abstract fun userDao(): UserDao

    /**
     * Deletes every row of every table.
     */
    suspend fun reset() = withContext(Dispatchers.IO) {
        // Room rejects clearing tables on the main thread, so this runs on the IO dispatcher.
        clearAllTables()
    }

}
