/*
 * Attachment chat event that forwards its fields to the base as type attachment, derives GIF and
 * image checks from the mime string, and extends equivalence to the attachment status.
 */
package app.chat.model

import android.net.Uri

import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.extensions.isGif
import com.melvinia.beacon.internal.presentation.extensions.isImage

/**
 * The base id is attachmentId, not eventId, so several attachments of one event get separate list
 * identities; the typing-update flag keeps its default false.
 */
data class ChatMediaUi(
    val attachmentId: String,
    val eventId: String,
    private val mediaStatus: ChatEventStatus,
    private val attachmentAuthorUi: AuthorUi,
    val name: String,
    val url: String,
    private val size: Long,
    private val mime: String,
    private val thumbnail_url: String?,
    private val attachmentIsPreviousMessageFromSameAuthor: Boolean = false,
    val attachmentIsNextMessageFromSameAuthor: Boolean = false,
    // Not serialized: a Uri is not Serializable.
    @Transient val localUri: Uri?,
    val attachmentStatus : ChatAttachmentStatus = ChatAttachmentStatus.Finished,
    val isFromUnfurling : Boolean
) :
    BaseChatEventUi(
        attachmentId,
        ChatEventType.attachment,
        mediaStatus,
        attachmentAuthorUi,
        isPreviousMessageFromSameAuthor = attachmentIsPreviousMessageFromSameAuthor,
        isNextMessageFromSameAuthor = attachmentIsNextMessageFromSameAuthor
    ) {


    /**
     * Both media checks come from the mime string, e.g. a GIF mime type makes isGif true.
     */
    val isGif: Boolean
        get() = mime.isGif()

    val isImage: Boolean
        get() = mime.isImage()

    /**
     * Adds the attachment status to the base checks, so a status change alone, such as reaching
     * Finished, makes two items with the same id non-equivalent.
     */
    override fun isEquivalentTo(other: BaseChatEventUi): Boolean {
        return super.isEquivalentTo(other) && other is ChatMediaUi && attachmentStatus == other.attachmentStatus
    }
}
