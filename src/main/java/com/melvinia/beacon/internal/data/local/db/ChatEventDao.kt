/*
 * Reads and writes chat events: one LiveData query joins each event with its author, attachments
 * and link previews, while the other queries insert, patch single columns, count or delete rows by
 * id.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Embedded
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Relation
import androidx.room.Transaction
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import java.time.OffsetDateTime

@Dao
interface ChatEventDao {

    /**
     * An event with its author, attachments and unfurled media.
     */
    data class EventFull(
        @Embedded val event: ChatEventDB,
        @Relation(parentColumn = "authorId", entityColumn = "id")
        val author: UserDB,
        @Relation(parentColumn = "id", entityColumn = "eventId")
        val attachments: List<AttachmentDB> = emptyList(),
        @Relation(parentColumn = "id", entityColumn = "eventId")
        val unfurledMedia: List<UnfurledMediaDB> = emptyList()
    )

    @Transaction
    @Query("SELECT * FROM chat_events ORDER BY createdAt, rowid")
    fun observeChatEventsWithAuthor(): LiveData<List<EventFull>>

    /**
     * REPLACE deletes a row with the same id and inserts the new one, so the event gets a new
     * rowid and sorts after other events of the same millisecond.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(event: ChatEventDB)

    /**
     * The event with its author in one transaction, so a reset of the database in between can't
     * leave the event without its author.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(event: ChatEventDB, author: UserDB)

    /**
     * Renames the event from oldId to id and marks it as an updated typing event; authorId and
     * lastModified keep their values, and rows in other tables keyed by oldId are not touched.
     */
    @Query(
        "UPDATE chat_events SET id = :id, body = :body, createdAt = :createdAt, type = :type, " +
            "status = :status, isUpdatingATypingEvent = 1 WHERE id = :oldId"
    )
    suspend fun updateIsTypingEvent(
        id: String,
        body: String?,
        createdAt: OffsetDateTime,
        type: ChatEventType,
        status: ChatEventStatus,
        oldId: String
    )

    /**
     * Returns the number of rows changed: 1 for a known event, 0 otherwise.
     */
    @Query("UPDATE chat_events SET authorId = :userId WHERE id = :eventId")
    suspend fun updateAuthor(eventId: String, userId: Long): Int

    @Query("UPDATE chat_events SET status = :status WHERE id = :id")
    suspend fun updateStatus(id: String, status: ChatEventStatus)

    @Query("UPDATE chat_events SET lastModified = lastModified + 1 WHERE id = :eventId")
    suspend fun updateLastModified(eventId: String)

    @Query("DELETE FROM chat_events WHERE id = :id")
    suspend fun deleteEvent(id: String)

    /**
     * Empties chat_events only; ChatDatabase.reset clears every table.
     */
    @Query("DELETE FROM chat_events")
    suspend fun deleteAllRows()

    /**
     * id is the primary key, so the count is 0 or 1.
     */
    @Query("SELECT COUNT(*) FROM chat_events WHERE id = :id")
    suspend fun countWithId(id: String): Int

    /**
     * Message events the server knows of: the subject and the messages sent or received.
     */
    @Query("SELECT COUNT(*) FROM chat_events WHERE type = 'message' AND status IN ('SUBJECT', 'SENT', 'RECEIVED')")
    suspend fun countRemoteMessageEvents(): Int

    @Query("SELECT * FROM chat_events WHERE status = :status ORDER BY createdAt, rowid")
    suspend fun loadChatEventsByStatus(status: ChatEventStatus): List<ChatEventDB>

    /**
     * Declared non-null, so the id must belong to a stored event.
     */
    @Transaction
    @Query("SELECT * FROM chat_events WHERE id = :id")
    suspend fun getEventWithAuthor(id: String): EventFull
}
