/*
 * Lists one-off ViewEvent signals for the contact screen: payload-free objects for simple
 * outcomes, plus a close-transition flag and an attachment upload failure.
 */
package app.contact.form

import app.mvi2.ViewEvent
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException

internal sealed class ContactEvent : ViewEvent {
  object Cancelled : ContactEvent()
  object AttachmentsAvailable : ContactEvent()
  object AttachmentLimitReached : ContactEvent()

  data class CloseScreen(
    val homeExitTransition: Boolean
  ) : ContactEvent()

  data class AttachmentErrorEvent(
    val exception: AttachmentUploadException
  ) : ContactEvent()
}
