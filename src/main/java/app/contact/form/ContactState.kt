/*
 * Models what the contact screen shows: a full Form with agents, custom fields, attachments,
 * missing fields and prefill, or narrower result states. InitError and SubmitError extend
 * ViewState.ErrorState rather than ContactState, and carry the causing Throwable.
 */
package app.contact.form

import agent.Agents
import domain.Attachment
import app.contact.model.MissingFields
import app.mvi2.ViewState
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.model.PreFilledForm

internal sealed class ContactState : ViewState {
  /**
   * copy() is shallow, so copies share one mutable customFieldValues map; a fresh empty map is
   * made only when none is passed.
   */
  data class Form(
    val agents: Agents,
    val customFields: List<CustomField>,
    val contactFormConfigApi: ContactFormConfigApi, //for config
    val attachments: Map<String, Attachment>,
    val missingFields: MissingFields,
    val formValid: Boolean,
    val prefill: PreFilledForm,
    val customFieldValues: MutableMap<Int, String> = mutableMapOf(),
    val isVisitor: Boolean
  ) : ContactState()

  data class FormValidationError(
    val missingFields: MissingFields
  ) : ContactState()

  class AttachmentAdded(
    val attachmentFileName: String
  ) : ContactState()

  data class MessageSent(
    val showPreviousMessages: Boolean
  ) : ContactState()

  class InitError(
    error: Throwable
  ) : ViewState.ErrorState(error)

  class SubmitError(
    error: Throwable
  ) : ViewState.ErrorState(error)
}
