/*
 * Builds the contact form's starting state. It reads the form config and custom fields from the
 * repository, then takes the saved draft or, failing that, a prefill holding only the datastore's
 * name and email. From that prefill it works out which fields are still missing and returns them
 * in one Form, together with agent avatars, attachments and visitor status. The draft store is
 * shared with the save and send use cases, so once a send deletes the draft, the next load falls
 * back to the datastore values.
 */
package usecase

import agent.Agents
import app.attachment.AttachmentUriMapper
import app.contact.form.ContactState
import app.contact.model.MissingFields
import app.ui.isValidEmail
import com.melvinia.beacon.model.PreFilledForm
import datastore.BeaconDatastore
import domain.ConversationRepository
import domain.LoadMode

/**
 * The contact form as the config asks for it: its custom fields and agents from the server, and
 * the values of the saved draft, or else the customer's name and email.
 */
internal class LoadMessageFormUseCase(
    private val datastore: BeaconDatastore,
    private val repository: ConversationRepository,
    private val draftStore: MessageDraftStore,
    private val attachmentUriMapper: AttachmentUriMapper
) {

    suspend operator fun invoke(): ContactState.Form {
        val config = repository.getConfig(LoadMode.DEFAULT).messaging.contactForm
        val customFields = repository.getCustomFields()
        // Without a draft, only name and email are filled here; a null stored name becomes empty
        // text.
        val prefill = draftStore.load() ?: PreFilledForm(name = datastore.name.orEmpty(), email = datastore.email)
        // The email counts as missing only when the datastore holds none and the prefill's email
        // is not valid. Every required custom field is listed, since no custom values exist yet at
        // load time.
        val missingFields = MissingFields(
            name = config.showName && prefill.name.isBlank(),
            email = !datastore.hasEmail() && !prefill.email.isValidEmail(),
            subject = config.showSubject && prefill.subject.isBlank(),
            message = prefill.message.isBlank(),
            customFields = customFields.filter { it.required }
        )
        // Each attachment takes its name from the draft's attachmentNames, looked up by source, or
        // else keeps the mapped name. Entries are then keyed by file name, so when two share a
        // name only the last one is kept.
        return ContactState.Form(
            agents = Agents(repository.getAgentAvatars()),
            customFields = customFields,
            contactFormConfigApi = config,
            attachments = attachmentUriMapper.toDocuments(prefill.attachments)
                .map { it.copy(fileName = prefill.attachmentNames[it.source] ?: it.fileName) }.associateBy { it.fileName.orEmpty() },
            missingFields = missingFields,
            formValid = missingFields.isValid(),
            prefill = prefill,
            isVisitor = datastore.isAnonymous()
        )
    }
}
