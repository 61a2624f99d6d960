/*
 * Defines the closed set of user actions the contact form screen can send, each a ViewAction.
 * Payload-free objects stand for simple taps. Data classes carry what handling needs: a file name,
 * a picked Uri, collected FormFieldValues, or a custom field with its value.
 */
package app.contact.form

import android.net.Uri
import app.mvi2.ViewAction
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import domain.FormFieldValues

internal sealed class ContactAction : ViewAction {
  object Back : ContactAction()
  object PickAttachment : ContactAction()

  data class DeleteAttachment(
    val fileName: String
  ) : ContactAction()

  data class AttachmentSelected(
    val fileUri: Uri
  ) : ContactAction()

  object Reset : ContactAction()

  object Cancel : ContactAction()

  object Close : ContactAction()

  object Dismiss : ContactAction()

  data class SaveForm(val formFieldValues: FormFieldValues) : ContactAction()

  /**
   * Same payload type as SaveForm, so only the subclass tells saving apart from sending.
   */
  data class SendMessage(
    val formFieldValues: FormFieldValues
  ) : ContactAction()

  /**
   * Each check carries only its one field's current text, not the whole form.
   */
  data class ValidateName(val name: String) : ContactAction()
  data class ValidateSubject(val subject: String) : ContactAction()
  data class ValidateMessage(val message: String) : ContactAction()
  data class ValidateEmail(val email: String) : ContactAction()

  data class ValidateCustomField(
    val field: CustomField,
    val value: CustomFieldValue
  ) : ContactAction()
}
