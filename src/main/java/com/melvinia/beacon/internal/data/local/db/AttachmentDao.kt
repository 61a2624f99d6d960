/*
 * Writes to the attachments table, each write keyed by attachment id.
 */
package com.melvinia.beacon.internal.data.local.db

import android.net.Uri
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AttachmentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttachment(attachment: AttachmentDB)

    @Query("DELETE FROM attachments WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * Changes only localUri; a null clears it, and an id with no row changes nothing.
     */
    @Query("UPDATE attachments SET localUri = :localUri WHERE id = :id")
    suspend fun updateLocalUri(id: String, localUri: Uri?)
}
