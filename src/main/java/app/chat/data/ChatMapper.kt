/*
 * Converts chat data between three shapes: API objects from the remote layer, database rows for
 * local storage, and UI items for the chat list. Remote envelopes, events, attachments, unfurled
 * media and users become rows through the toXxxDB methods. Stored events go back to API objects
 * through toEventApi, toAttachmentApi and toUserApi. buildChatItems is the main path to the
 * screen: for one stored event and its neighbours it builds an optional text bubble, then
 * attachment items, then unfurled media items, using the private helpers to decide visibility and
 * grouping. The class holds no state, so its methods can be called in any order.
 */
package app.chat.data

import app.chat.model.AuthorUi
import app.chat.model.BaseChatEventUi
import app.chat.model.ChatEventUi
import app.chat.model.ChatMediaUi
import app.chat.model.ChatUnfurledMediaUi
import app.chat.user.UserIdMapper
import com.melvinia.beacon.internal.data.extensions.formatToApi
import com.melvinia.beacon.internal.data.extensions.parseToOffsetDateTime
import com.melvinia.beacon.internal.data.local.db.AttachmentDB
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDB
import com.melvinia.beacon.internal.data.local.db.ChatEventDB
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDB
import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.ThumbnailUrl
import com.melvinia.beacon.internal.data.remote.chat.UnfurledMediaApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.extensions.isImage

class ChatMapper {
    /**
     * Shows an unfurled image like an attachment. Its size is fixed at 1 and it is always marked
     * as grouped with the previous message. It has no local uri, and isFromUnfurling is true,
     * where toAttachmentUi sets it to false.
     */
    private fun mapUnfurledImage(
        eventId: String,
        mime: String,
        status: ChatEventStatus,
        authorUi: AuthorUi,
        unfurledMediaDB: UnfurledMediaDB
    ): ChatMediaUi =
        ChatMediaUi(
            attachmentId = unfurledMediaDB.id(),
            eventId = eventId,
            mediaStatus = status,
            attachmentAuthorUi = authorUi,
            name = unfurledMediaDB.title.orEmpty(),
            url = unfurledMediaDB.url,
            size = 1L,
            mime = mime,
            thumbnail_url = unfurledMediaDB.thumbnailUrl,
            attachmentIsPreviousMessageFromSameAuthor = true,
            localUri = null,
            isFromUnfurling = true
        )

    /**
     * Builds a link preview card in which every nullable text field becomes an empty string, so
     * the card holds no null text; url is passed on as stored.
     */
    private fun mapUnfurledLink(
        mime: String,
        status: ChatEventStatus,
        authorUi: AuthorUi,
        unfurledMediaDB: UnfurledMediaDB
    ): ChatUnfurledMediaUi =
        ChatUnfurledMediaUi(
            unfurledMediaId = unfurledMediaDB.id(),
            unfurledMediaStatus = status,
            unfurledMediaAuthorUi = authorUi,
            url = unfurledMediaDB.url,
            unfurlMediaType = unfurledMediaDB.type.orEmpty(),
            title = unfurledMediaDB.title.orEmpty(),
            description = unfurledMediaDB.description.orEmpty(),
            thumbnailUrl = unfurledMediaDB.thumbnailUrl.orEmpty(),
            mime = mime,
            html = unfurledMediaDB.html.orEmpty()
        )

    /**
     * Only the large thumbnail is kept, and a null thumbnailUrl object gives a null column.
     * toAttachmentApi wraps this value back into ThumbnailUrl(large = ...).
     */
    fun toAttachmentDB(eventId: String, attachmentApi: ChatAttachmentApi): AttachmentDB {
        return AttachmentDB(
            id = attachmentApi.id,
            eventId = eventId,
            name = attachmentApi.name,
            url = attachmentApi.url,
            size = attachmentApi.size,
            mime = attachmentApi.mime,
            thumbnailUrl = attachmentApi.thumbnailUrl?.large,
            localUri = attachmentApi.localUri,
            status = attachmentApi.attachmentStatus
        )
    }

    /**
     * The pusher list must hold at least two entries: index 0 goes to pusherPrivate and index 1 to
     * pusherPresence, and a shorter list throws on indexing. A null or empty closedAt gives a null
     * closedAt, while a non-null updatedAt is always parsed.
     */
    fun toEnvelopeDB(chatEnvelopeApi: ChatEnvelopeApi): ChatEnvelopeDB {
        return ChatEnvelopeDB(
            id = chatEnvelopeApi.id,
            customerId = UserIdMapper.toId(chatEnvelopeApi.customer),
            agentId = chatEnvelopeApi.agent?.id,
            createdAt = chatEnvelopeApi.createdAt.parseToOffsetDateTime(),
            updatedAt = chatEnvelopeApi.updatedAt?.parseToOffsetDateTime(),
            closedAt = chatEnvelopeApi.closedAt?.takeIf { it.isNotEmpty() }?.parseToOffsetDateTime(),
            pusherPresence = chatEnvelopeApi.pusher[1],
            pusherPrivate = chatEnvelopeApi.pusher[0]
        )
    }

    /**
     * The status comes from the caller rather than from the API event, and an event without an
     * author gets a null authorId.
     */
    fun toEventDB(event: ChatEventApi, status: ChatEventStatus): ChatEventDB {
        return ChatEventDB(
            id = event.id,
            body = event.body,
            createdAt = event.createdAt.parseToOffsetDateTime(),
            status = status,
            type = event.type,
            authorId = event.author?.let { UserIdMapper.toId(it) }
        )
    }

    /**
     * Copies each field one to one and ties the row to its event through eventId.
     */
    fun toUnfurledMediaDB(eventId: String, unfurledMediaApi: UnfurledMediaApi): UnfurledMediaDB {
        return UnfurledMediaDB(
            eventId = eventId,
            url = unfurledMediaApi.url,
            type = unfurledMediaApi.type,
            title = unfurledMediaApi.title,
            description = unfurledMediaApi.description,
            thumbnailUrl = unfurledMediaApi.thumbnailUrl,
            mime = unfurledMediaApi.mime,
            html = unfurledMediaApi.html
        )
    }

    /**
     * The row id is derived through UserIdMapper.toId instead of being copied from a field.
     */
    fun toUserDB(author: UserApi): UserDB {
        return UserDB(
            id = UserIdMapper.toId(author),
            type = author.type,
            displayName = author.displayName,
            initials = author.initials,
            photo = author.photo
        )
    }

    /**
     * Fills gaps in a stored row: null text becomes an empty string and a null size becomes 1. A
     * missing thumbnail yields a ThumbnailUrl with an empty large value rather than no
     * ThumbnailUrl.
     */
    fun toAttachmentApi(attachmentDB: AttachmentDB): ChatAttachmentApi {
        return ChatAttachmentApi(
            id = attachmentDB.id,
            name = attachmentDB.name.orEmpty(),
            url = attachmentDB.url.orEmpty(),
            size = attachmentDB.size ?: 1L,
            mime = attachmentDB.mime.orEmpty(),
            thumbnailUrl = ThumbnailUrl(large = attachmentDB.thumbnailUrl.orEmpty()),
            localUri = attachmentDB.localUri,
            attachmentStatus = attachmentDB.status
        )
    }

    /**
     * Passes true for excludeLocalOnlyUsers, so the author is null when UserIdMapper.toIdOrNull
     * finds no id for the stored user. A null body is sent as an empty string.
     */
    fun toEventApi(eventFull: ChatEventDao.EventFull): ChatEventApi {
        return ChatEventApi(
            id = eventFull.event.id,
            type = eventFull.event.type,
            body = eventFull.event.body.orEmpty(),
            createdAt = eventFull.event.createdAt.formatToApi(),
            author = toUserApi(eventFull.author, true),
            attachments = eventFull.attachments.map {
                toAttachmentApi(it)
            }
        )
    }

    /**
     * When excludeLocalOnlyUsers is false, a user without a mapped id is still returned, with a
     * null id. When it is true, such a user yields null instead.
     */
    fun toUserApi(user: UserDB, excludeLocalOnlyUsers: Boolean): UserApi? {
        val userId = UserIdMapper.toIdOrNull(user)

        if (excludeLocalOnlyUsers && userId == null) {
            return null
        }

        return UserApi(
            id = userId,
            type = user.type,
            displayName = user.displayName,
            initials = user.initials,
            photo = user.photo
        )
    }

    /**
     * Keeps the row's own id, while toUserApi uses the id mapped by UserIdMapper.
     */
    fun toAuthorUi(user: UserDB): AuthorUi {
        return AuthorUi(id = user.id, type = user.type, displayName = user.displayName, initials = user.initials, photo = user.photo)
    }

    fun toAuthorUiFromApi(user: UserApi): AuthorUi {
        return AuthorUi(id = user.id, type = user.type, displayName = user.displayName, initials = user.initials, photo = user.photo)
    }

    fun toUnfurledMediaUi(
        eventId: String,
        status: ChatEventStatus,
        authorUi: AuthorUi,
        unfurledMediaDB: UnfurledMediaDB
    ): BaseChatEventUi {
        // A missing mime becomes an empty string before the image check and is passed on in that
        // form.
        val mime = unfurledMediaDB.mime.orEmpty()
        // A mime for which isImage holds, combined with a null or empty description, is shown as
        // media. Anything else becomes a link card, including an image that has a description such
        // as "Logo".
        return if (isImageWithoutDescription(mime, unfurledMediaDB.description)) {
            mapUnfurledImage(
                eventId = eventId,
                mime = mime,
                status = status,
                authorUi = authorUi,
                unfurledMediaDB = unfurledMediaDB
            )
        } else {
            mapUnfurledLink(
                mime = mime,
                status = status,
                authorUi = authorUi,
                unfurledMediaDB = unfurledMediaDB
            )
        }
    }

    /**
     * Neighbour flags are used as given; buildAttachmentItems has already adjusted the
     * previous-author flag for the leading attachment. Null text becomes empty and a null size
     * becomes 1, as in toAttachmentApi.
     */
    fun toAttachmentUi(
        eventId: String,
        status: ChatEventStatus,
        authorUi: AuthorUi,
        attachmentDB: AttachmentDB,
        isPreviousMessageFromSameAuthor: Boolean,
        isNextMessageFromSameAuthor: Boolean
    ): ChatMediaUi {
        return ChatMediaUi(
            attachmentId = attachmentDB.id,
            eventId = eventId,
            mediaStatus = status,
            attachmentAuthorUi = authorUi,
            name = attachmentDB.name.orEmpty(),
            url = attachmentDB.url.orEmpty(),
            size = attachmentDB.size ?: 1L,
            mime = attachmentDB.mime.orEmpty(),
            thumbnail_url = attachmentDB.thumbnailUrl,
            localUri = attachmentDB.localUri,
            attachmentStatus = attachmentDB.status,
            attachmentIsPreviousMessageFromSameAuthor = isPreviousMessageFromSameAuthor,
            attachmentIsNextMessageFromSameAuthor = isNextMessageFromSameAuthor,
            isFromUnfurling = false
        )
    }

    /**
     * Null and empty bodies both count as no body, and this decides whether buildChatItems emits a
     * text bubble.
     */
    private fun hasBody(chatEventDB: ChatEventDB): Boolean {
        val body = chatEventDB.body
        return !body.isNullOrEmpty()
    }

    private fun isDisplayableUnfurledMedia(unfurledMediaDB: UnfurledMediaDB) : Boolean {
        // Without a mime the media is never shown. Because this filter runs before
        // toUnfurledMediaUi, an image arriving there through buildUnfurledMediaItems has either a
        // null description or a non-empty one.
        val mime = unfurledMediaDB.mime ?: return false

        // With a description, only a non-empty one makes the media displayable
        val description = unfurledMediaDB.description ?: return mime.isImage()
        return description.isNotEmpty()
    }

    /**
     * Events with any other status have their attachments hidden in buildAttachmentItems.
     */
    private fun isVisibleStatus(status: ChatEventStatus): Boolean {
        return status == ChatEventStatus.RECEIVED || status == ChatEventStatus.SENT || status == ChatEventStatus.FAILED
    }

    private fun isImageWithoutDescription(mime: String, description: String?): Boolean {
        return mime.isImage() && description.isNullOrEmpty()
    }

    /**
     * The status test does not depend on the attachment, so for a given event either all of its
     * attachments are shown or none are.
     */
    private fun buildAttachmentItems(
        eventFull: ChatEventDao.EventFull,
        status: ChatEventStatus,
        author: AuthorUi,
        hasBody: Boolean,
        isPreviousMessageFromSameAuthor: Boolean,
        isNextMessageFromSameAuthor: Boolean
    ): List<ChatMediaUi> {
        val attachmentsToDisplay = mutableListOf<ChatMediaUi>()

        eventFull.attachments.forEachIndexed { index, attachment ->
            if (isVisibleStatus(status)) {

                // Only the first attachment of a message that has no body and follows another
                // author's message is marked as not grouped with the previous message. Example:
                // the previous author differs, the body is empty and there are three attachments;
                // index 0 gets false, and indexes 1 and 2 get true. With a body, all get true,
                // since the text bubble comes before them.
                val isLeadingWithoutBody = !isPreviousMessageFromSameAuthor
                    && !hasBody
                    && index == 0

                attachmentsToDisplay += toAttachmentUi(
                    eventId = eventFull.event.id,
                    status = status,
                    authorUi = author,
                    attachmentDB = attachment,
                    isPreviousMessageFromSameAuthor = !isLeadingWithoutBody,
                    isNextMessageFromSameAuthor = isNextMessageFromSameAuthor
                )
            }
        }

        return attachmentsToDisplay
    }

    /**
     * Unlike attachments, unfurled media are not checked against the event status, only against
     * isDisplayableUnfurledMedia, and they keep their stored order.
     */
    private fun buildUnfurledMediaItems(
        eventFull: ChatEventDao.EventFull,
        status: ChatEventStatus,
        author: AuthorUi
    ): List<BaseChatEventUi> {
        val attachmentsToDisplay = mutableListOf<BaseChatEventUi>()

        val unfurledMediaPreview = eventFull.unfurledMedia.filter { isDisplayableUnfurledMedia(it) }

        for (item in unfurledMediaPreview) {
                attachmentsToDisplay += toUnfurledMediaUi(
                    eventId = eventFull.event.id,
                    status = status,
                    authorUi = author,
                    unfurledMediaDB = item
                )
        }

        return attachmentsToDisplay
    }

    /**
     * Returns the items for one event in a fixed order: text bubble, then attachments, then
     * unfurled media. The list is empty when the event has no body, is not a typing message and
     * has nothing else to display. A null prev or next counts as a different author.
     */
    fun buildChatItems(
        prev: ChatEventDao.EventFull?,
        next: ChatEventDao.EventFull?,
        eventFull: ChatEventDao.EventFull
    ): List<BaseChatEventUi> {

        val result = mutableListOf<BaseChatEventUi>()
        val event = eventFull.event
        val author = eventFull.author

        // Authors are compared with ==, so grouping follows the equality of the user rows.
        val isPreviousMessageFromSameAuthor = (prev?.author == author)
        val isNextMessageFromSameAuthor = (next?.author == author)
        // True only when a previous event exists and its type is lineItem.
        val isPreviousEventLineItem = prev?.event?.type == ChatEventType.lineItem

        val authorUi = toAuthorUi(author)
        val hasBody = hasBody(event)

        val attachments = buildAttachmentItems(
            eventFull = eventFull,
            status = event.status,
            author = authorUi,
            hasBody = hasBody,
            isPreviousMessageFromSameAuthor = isPreviousMessageFromSameAuthor,
            isNextMessageFromSameAuthor = isNextMessageFromSameAuthor
        )

        val unfurledMedia = buildUnfurledMediaItems(eventFull = eventFull, status = event.status, author = authorUi)

        // A typing message gets a bubble even when its body is empty, and that body is then passed
        // as an empty string.
        if (hasBody || event.type == ChatEventType.isTypingMessage) {
            result += ChatEventUi(
                eventId = event.id,
                eventType = event.type,
                eventStatus = event.status,
                body = event.body.orEmpty(),
                createdAt = event.createdAt.formatToApi(),
                eventIsPreviousMessageFromSameAuthor = isPreviousMessageFromSameAuthor,
                eventIsNextMessageFromSameAuthor = isNextMessageFromSameAuthor,
                isPreviousMessageLineItem = isPreviousEventLineItem,
                eventAuthor = authorUi,
                eventIsUpdatingATypingMessage = event.isUpdatingATypingEvent
            )
        }

        result.addAll(attachments)
        result.addAll(unfurledMedia)

        return result
    }

    companion object

}
