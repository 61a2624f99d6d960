package usecase

import com.melvinia.beacon.model.PreFilledForm
import domain.Attachment
import domain.FormFieldValues

/**
 * Keeps what the contact form holds, its attachments as the uris of their local copies with the
 * picked files' names, for the next time it opens.
 */
internal class SaveDraftMessageFormUseCase(private val draftStore: MessageDraftStore) {

    operator fun invoke(values: FormFieldValues, attachments: Collection<Attachment>) {
        draftStore.save(
            PreFilledForm(
                name = values.name.orEmpty(),
                email = values.email.orEmpty(),
                subject = values.subject.orEmpty(),
                message = values.message,
                attachments = values.attachments,
                attachmentNames = attachments.associate { it.source to it.fileName.orEmpty() }
            )
        )
    }
}
