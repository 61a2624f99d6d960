/*
 * Sends the contact form. It first validates the form and custom field values, returning a
 * validation state before any network call. It then stores a valid email, uploads each attachment
 * in order, creates the conversation, and finally deletes the draft and clears the attachment
 * cache. Any exception thrown along the way, validation included, becomes a SubmitError state.
 */
package usecase

import api.remote.ApiClient
import app.common.AttachmentHelper
import app.contact.form.ContactAction
import app.contact.form.ContactState
import app.contact.model.MissingFields
import app.mvi2.ViewState
import app.ui.isValidEmail
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import datastore.BeaconDatastore
import domain.Attachment
import domain.ConversationRepository
import tracking.Tracker

/**
 * Checks the form, uploads its attachments, then starts the conversation with the form's values,
 * its custom field values, the customer's timeline and session attributes.
 */
internal class SendMessageUseCase(
    private val datastore: BeaconDatastore,
    private val repository: ConversationRepository,
    private val apiClient: ApiClient,
    private val attachmentHelper: AttachmentHelper,
    private val draftStore: MessageDraftStore,
    private val tracker: Tracker
) {

    suspend operator fun invoke(
        action: ContactAction.SendMessage,
        attachments: List<Attachment>,
        customFieldValues: Map<Int, String>
    ): ViewState {
        val values = action.formFieldValues
        // showName and showSubject come from the datastore settings here, not from the repository
        // config used when loading the form.
        val config = datastore.settings()
        return try {
            // A required custom field is missing when its id has no entry or an empty value in
            // customFieldValues.
            val missingFields = MissingFields(
                name = config.showName && values.name.isNullOrBlank(),
                email = !datastore.hasEmail() && !values.email.isValidEmail(),
                subject = config.showSubject && values.subject.isNullOrBlank(),
                message = values.message.isBlank(),
                customFields = repository.getCustomFields().filter { it.required && customFieldValues[it.id].isNullOrEmpty() }
            )
            if (!missingFields.isValid()) return ContactState.FormValidationError(missingFields)

            // The conversation belongs to the email it is sent with.
            values.email?.takeIf { it.isValidEmail() }?.let { datastore.saveEmail(it) }
            // Uploads run one after another; the first failure skips conversation creation and
            // ends in SubmitError.
            val attachmentIds = attachments.map { apiClient.uploadAttachment(it) }
            apiClient.createConversation(
                values.copy(attachments = attachmentIds),
                customFieldValues.map { (id, value) -> CustomFieldValue(id, value) },
                tracker.getTimelineEvents(),
                datastore.getCustomHeaders()
            )
            // These steps run only after createConversation returns, so a failed send keeps the
            // draft and cached files.
            datastore.setHasPreviousConversations(true)
            draftStore.delete()
            attachmentHelper.clearCache()
            // showPreviousMessages is true whenever an email is stored, which the save above can
            // make so.
            ContactState.MessageSent(showPreviousMessages = datastore.hasEmail())
        } catch (e: Exception) {
            ContactState.SubmitError(e)
        }
    }
}
