/*
 * One-off events the reply form sends its view: a failed upload, an empty message, a saved draft,
 * and attachment limit or availability.
 */
package replyform

import app.mvi2.ViewEvent
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException

internal sealed class ReplyEvent : ViewEvent {
    data class UploadFailed(val exception: AttachmentUploadException) : ReplyEvent()
    object EmptyMessage : ReplyEvent()
    data class DraftSaved(val hasDraft: Boolean) : ReplyEvent()
    object AttachmentLimitReached : ReplyEvent()
    object AttachmentsAvailable : ReplyEvent()
}
