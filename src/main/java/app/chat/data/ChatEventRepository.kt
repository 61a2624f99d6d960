/*
 * Keeps chat events in a local database and pushes outgoing ones to the chat API, so screens can
 * observe local rows while uploads change their status. Events pass through saveEvent, which maps
 * the API object to a database row, upserts it with its author and stores attachments and unfurled
 * media keyed by the event id, bumping that event's last-modified mark after each store.
 * addNewEvent always saves first and then uploads only TO_UPLOAD or FAILED events. uploadEvent
 * marks the row SENT on success or FAILED on any error before rethrowing it. An attachment upload
 * replaces the local event with the one the server returns.
 */
package app.chat.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import com.melvinia.beacon.internal.data.local.db.AttachmentDao
import com.melvinia.beacon.internal.data.local.db.ChatEventDB
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDao
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatApiThrowable
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.FAILED
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.SENT
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.SUBJECT
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.TO_UPLOAD
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus.WAITING_CHAT_CREATION
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UnfurledMediaApi
import logging.AppLogger

internal class ChatEventRepository(
    private val chatApiClient: ChatApiClient,
    private val chatDatastore: ChatDatastore,
    private val eventDao: ChatEventDao,
    private val attachmentDao: AttachmentDao,
    private val unfurledMediaDao: UnfurledMediaDao,
    private val mapper: ChatMapper,
) {

    fun observeChatEvents(): LiveData<List<ChatEventDao.EventFull>> {
        // distinctUntilChanged drops emissions equal to the previous list, so a rerun query whose
        // rows did not change does not notify observers again.
        return eventDao.observeChatEventsWithAuthor().distinctUntilChanged()
    }

    suspend fun updateMessageIsTypingEvent(
        event: ChatEventApi,
        status: ChatEventStatus,
        oldId: String
    ) {
        val eventDB = mapper.toEventDB(event, status)

        // The row is found by oldId and rewritten with the incoming event's id, body, time, type
        // and status. Attachments are then stored, but unfurled media is not.
        eventDao.updateIsTypingEvent(
            eventDB.id,
            eventDB.body,
            eventDB.createdAt,
            eventDB.type,
            eventDB.status,
            oldId
        )

        saveAttachmentsIfAnyExist(event)
    }

    suspend fun addNewEvent(event: ChatEventApi, status: ChatEventStatus) {
        saveEvent(event, status)
        // Other statuses, such as RECEIVED or WAITING_CHAT_CREATION, are only stored and never
        // sent from here.
        if (status.shouldUpload()) {
            uploadEvent(event)
        }
    }

    suspend fun updateAuthor(eventId: String, userId: Long): Int {
        return eventDao.updateAuthor(eventId, userId)
    }

    suspend fun deleteEvent(id: String) {
        eventDao.deleteEvent(id)
    }

    suspend fun countRemoteMessageEvents(): Int = eventDao.countRemoteMessageEvents()

    private fun ChatEventStatus.shouldUpload() =
        this == TO_UPLOAD || this == FAILED

    /**
     * The author is inserted with the event in one transaction, so the event's author row exists
     * even when the chat data is cleared meanwhile. Typing events skip attachments and unfurled media.
     */
    suspend fun saveEvent(event: ChatEventApi, status: ChatEventStatus) {
        val eventDB = mapper.toEventDB(event, status)
        // Without an author the event row is upserted on its own.
        event.author?.let { eventDao.upsert(eventDB, mapper.toUserDB(it)) } ?: eventDao.upsert(eventDB)
        if (event.type != ChatEventType.isTypingMessage) {
            saveAttachmentsIfAnyExist(event)
            saveUnfurledMediaIfAnyExist(event)
        }
    }

    suspend fun fetchAndSaveEvent(id: String) {
        val response = chatApiClient.getChatEvent(id)
        saveEvent(response, ChatEventStatus.RECEIVED)
    }

    suspend fun deleteAllRows() {
        eventDao.deleteAllRows()
    }

    suspend fun uploadEvent(event: ChatEventApi) {
        try {
            val attachments = event.attachments
            // When attachments exist, only the first one is sent and addMessage is not called.
            // Otherwise the text body is posted to the chat id held in the datastore.
            if (!attachments.isNullOrEmpty()) {
                uploadAttachment(event.id, attachments.first())
            } else {
                val chatId = chatDatastore.chatId
                chatApiClient.addMessage(chatId, event.id, event.body)
                eventDao.updateStatus(event.id, ChatEventStatus.SENT)
            }
        } catch (t: Throwable) {
            // Any throwable marks the row FAILED before it is rethrown, so the caller still sees
            // the error. Because shouldUpload accepts FAILED, the row can be sent again later.
            eventDao.updateStatus(event.id, FAILED)
            throw t
        }
    }

    private suspend fun uploadAttachment(eventId: String, attachmentApi: ChatAttachmentApi) {
        val chatId = chatDatastore.chatId
        // The server call runs before any local delete, so if it throws, the local rows stay in
        // place and uploadEvent marks the event FAILED.
        val sentEvent = chatApiClient.addAttachment(chatId, attachmentApi)
        attachmentDao.delete(attachmentApi.id)
        eventDao.deleteEvent(eventId)
        // The returned event is saved as SENT in place of the deleted local event and attachment,
        // so its id and attachment ids come from the server.
        saveEvent(sentEvent, SENT)
        sentEvent.attachments?.firstOrNull()?.also {
            // The server's first attachment gets the device URI from the uploaded one, so the file
            // can still be shown from local storage.
            attachmentDao.updateLocalUri(it.id, attachmentApi.localUri)
        }
    }

    private suspend fun saveAttachmentsIfAnyExist(event: ChatEventApi) {
        val attachments = event.attachments
        if (!attachments.isNullOrEmpty()) {
            saveAttachments(attachments, event.id)
        }
    }

    private suspend fun saveAttachments(
        attachments: List<ChatAttachmentApi>,
        eventId: String,
    ) {
        val attachmentsDB = attachments.map { mapper.toAttachmentDB(eventId, it) }
        attachmentsDB.forEach {
            attachmentDao.insertAttachment(it)
        }
        // The last-modified mark is bumped once, after every attachment row is inserted.
        updateLastModified(eventId)
    }

    private suspend fun saveUnfurledMediaIfAnyExist(event: ChatEventApi) {
        val unfurledMedia = event.unfurledMedia
        if (!unfurledMedia.isNullOrEmpty()) {
            AppLogger.i("saving unfurledMedia contains ${unfurledMedia.size}")
            saveUnfurledMedia(unfurledMedia, event.id)
        }
    }

    private suspend fun saveUnfurledMedia(
        unfurledMediaApi: List<UnfurledMediaApi>,
        eventId: String,
    ) {
        val unfurledMediaDB = unfurledMediaApi.map { mapper.toUnfurledMediaDB(eventId, it) }
        unfurledMediaDB.forEach {
            unfurledMediaDao.upsert(it)
        }
        updateLastModified(eventId)
    }

    /**
     * Any count above zero means the id is already stored, for example a count of 1 returns true.
     */
    suspend fun isSavedLocally(id: String): Boolean = eventDao.countWithId(id) > 0

    @Throws(ChatApiThrowable::class)
    suspend fun loadAllChatEvents(): List<ChatEventApi> = chatApiClient.getAllChatEvents()

    suspend fun updateLastModified(eventId: String) {
        eventDao.updateLastModified(eventId)
    }

    suspend fun loadWaitingChatCreationEvents(): List<ChatEventDB> {
        return eventDao.loadChatEventsByStatus(WAITING_CHAT_CREATION)
    }

    suspend fun uploadEventById(eventId: String) {
        val fullEvent = eventDao.getEventWithAuthor(eventId)
        // The stored row and its author are mapped back to an API object, so a saved event goes
        // through the same upload path, including FAILED on error.
        val event = mapper.toEventApi(fullEvent)
        uploadEvent(event)
    }

    suspend fun getSubjectEvent(): ChatEventDB? {
        // Only the first row with SUBJECT status is returned, or null when there is none.
        return eventDao.loadChatEventsByStatus(SUBJECT).firstOrNull()
    }

    @Throws(ChatApiThrowable::class)
    suspend fun sendBeaconClosedEvent() {
        chatApiClient.sendBeaconClosedEvent()
    }
}
