package com.melvinia.beacon.internal.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChatEnvelopeDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(chat: ChatEnvelopeDB)

    @Query("UPDATE chats SET agentId = :agentId WHERE id = :chatId")
    suspend fun updateAgent(agentId: Long, chatId: String)

    /**
     * Not suspending: the database must be built with allowMainThreadQueries() for this read.
     */
    @Query("SELECT * FROM chats WHERE id = :chatId")
    fun loadChatDB(chatId: String): ChatEnvelopeDB?
}
