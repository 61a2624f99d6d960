/*
 * Keeps one contact-form draft under a fixed id, serialised through a JSON adapter for
 * PreFilledForm. Load, save and delete all use that same id, so each save replaces the previous
 * draft.
 */
package usecase

import app.attributes.JsonCodec
import app.drafts.DraftStore
import com.melvinia.beacon.model.PreFilledForm

/**
 * The contact form's draft, kept as JSON among the drafts of [DraftStore].
 */
internal class MessageDraftStore(private val draftStore: DraftStore) {

    private val adapter = JsonCodec.instance.adapter(PreFilledForm::class.java)

    /**
     * A stored empty string counts as no draft and gives null.
     */
    fun load(): PreFilledForm? = draftStore.getDraft(DRAFT_ID).takeIf { it.isNotEmpty() }?.let { adapter.fromJson(it) }

    fun save(form: PreFilledForm) = draftStore.saveDraft(DRAFT_ID, adapter.toJson(form))

    fun delete() = draftStore.deleteDraft(DRAFT_ID)

    private companion object {
        const val DRAFT_ID = "contact_form"
    }
}
