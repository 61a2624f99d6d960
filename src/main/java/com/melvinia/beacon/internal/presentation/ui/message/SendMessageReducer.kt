/*
 * Turns contact-form actions into view states and one-off view events for a send-message screen.
 * The loaded ContactState.Form is held in one field, and each validation, attachment or send step
 * copies it with changes, stores the copy back and posts it. A Cancel or Reset action runs
 * refresh, which loads the form; other form actions read the form and so depend on that load
 * having finished. Loading, attachment copying and sending run on ioContext, and their results are
 * applied on uiContext. Any exception a coroutine here does not catch goes to exceptionHandler,
 * which posts ErrorState.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.net.Uri
import app.common.AttachmentHelper
import app.error.AuthAction
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import app.contact.form.ContactAction
import app.contact.form.ContactEvent
import app.contact.form.ContactState
import datastore.BeaconDatastore
import domain.Attachment
import app.contact.model.MissingFields
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import logging.AppLogger
import app.mvi2.ViewAction
import app.mvi2.ViewEvent
import app.mvi2.ViewState
import usecase.LoadMessageFormUseCase
import usecase.SaveDraftMessageFormUseCase
import usecase.SendMessageUseCase
import app.ui.isValidEmail

/**
 * homeIsBackNav decides which event Close sends, and it is carried inside every CloseScreen event;
 * the two contexts are constructor parameters, so callers can supply other dispatchers in place of
 * Main and IO.
 */
internal class SendMessageReducer(
    private val homeIsBackNav: Boolean,
    private val datastore: BeaconDatastore,
    private val loadMessageFormUseCase: LoadMessageFormUseCase,
    private val sendMessageUseCase: SendMessageUseCase,
    private val attachmentHelper: AttachmentHelper,
    private val saveDraftMessageFormUseCase: SaveDraftMessageFormUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer() {

    /**
     * Set only by refresh and then replaced by copies, so nothing earlier reads it before that
     * load completes.
     */
    private lateinit var form: ContactState.Form

    /**
     * Logs the exception and posts ErrorState, so a failure that is not caught ends in an error
     * screen rather than an unhandled crash of the coroutine.
     */
    private val exceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                AppLogger.e(exception, "BeaconSendMessageReducer CoroutineExceptionHandler Caught $exception")
                postViewState(ViewState.ErrorState(exception))
            }
        }

    /**
     * GlobalScope has no Job, so coroutines launched here have no parent to cancel them, and their
     * uncaught exceptions reach exceptionHandler.
     */
    private val scope = GlobalScope + exceptionHandler

    /**
     * Cancel and Reset both call refresh: the first call loads the form, and later calls re-post
     * the held form without loading it again. Unmatched actions post ContentState.
     */
    override fun reduce(action: ViewAction, previousState: ViewState) {
        when (action) {
            is ContactAction.AttachmentSelected -> {
                handleSelectedAttachment(action.fileUri)
            }

            is ContactAction.PickAttachment -> emitAttachmentState()
            is ContactAction.SendMessage -> sendMessage(action)
            is ContactAction.DeleteAttachment -> removeAttachment(action.fileName)
            is ContactAction.ValidateName -> updateName(action.name)
            is ContactAction.ValidateSubject -> updateSubject(action.subject)
            is ContactAction.ValidateMessage -> updateMessage(action.message)
            is ContactAction.ValidateEmail -> updateEmail(action.email)
            is ContactAction.SaveForm -> saveDraft(action)
            is ContactAction.ValidateCustomField -> updateCustomField(action.field, action.value)
            is ContactAction.Cancel -> refresh()
            is ContactAction.Reset -> refresh()
            is ContactAction.Close -> navigateBack()
            is ContactAction.Back -> sendViewEvent(ViewEvent.GoBack)
            is ContactAction.Dismiss -> sendViewEvent(ContactEvent.CloseScreen(homeIsBackNav))
            is AuthAction.Login -> saveEmail(action.email) // Add email for future validation checks.
            else -> postViewState(ViewState.ContentState)
        }
    }

    /**
     * Only a valid email is stored, and a stored email makes updateEmail treat the email field as
     * present even when the typed text is invalid.
     */
    private fun saveEmail(email: String) {
        if (email.isValidEmail()) {
            datastore.saveEmail(email)
        }
    }

    /**
     * Stores the value before validating, so the typed value is kept even when it leaves the form
     * invalid.
     */
    private fun updateCustomField(field: CustomField, customFieldValue: CustomFieldValue) {
        putCustomFieldValue(field, customFieldValue)
        val isCustomFieldValid = isValidCustomFieldValue(field, customFieldValue)

        // Lookup is by id, so the missing list holds each field at most once.
        val currentCustomField = form.missingFields.customFields.find { it.id == field.id }

        // Valid and listed removes the field, invalid and unlisted adds it, and the other two
        // cases give null. For example, a required field whose value is emptied while unlisted is
        // added, and the form becomes invalid.
        val missingFields = if (isCustomFieldValid) {
            if (currentCustomField != null) {
                form.missingFields.copy(customFields = form.missingFields.customFields.toMutableList().apply { remove(currentCustomField) })
            } else {
                null
            }
        } else {
            if (currentCustomField == null)
                form.missingFields.copy(customFields = form.missingFields.customFields.toMutableList().apply { add(field) })
            else
                null
        }

        // Null means the list already matches the field's validity, so the current missing fields
        // are posted unchanged.
        val updatedMissingFields = missingFields ?: form.missingFields
        updateFormState(updatedMissingFields.isValid(), updatedMissingFields)
    }

    /**
     * Optional fields are always valid. A required field needs a value that differs from
     * emptyCustomFieldValue and has non-empty text.
     */
    private fun isValidCustomFieldValue(
        customField: CustomField,
        customFieldValue: CustomFieldValue
    ) = if (customField.required) customFieldValue != emptyCustomFieldValue && customFieldValue.value.isNotEmpty() else true

    private fun putCustomFieldValue(field: CustomField, customFieldValue: CustomFieldValue) {
        form.customFieldValues[field.id] = customFieldValue.value
    }

    private fun updateEmail(email: String) {
        // The email counts as missing only when no email is stored and the typed text is not a
        // valid email.
        val hasEmail = datastore.hasEmail() || email.isValidEmail()
        val missingFields = form.missingFields.copy(email = !hasEmail)
        updateFormState(missingFields.isValid(), missingFields)
    }

    private fun emitAttachmentState() {
        // At exactly three attachments this emits AttachmentLimitReached, not AttachmentsAvailable.
        sendViewEvent(if (hasMaxAttachments()) ContactEvent.AttachmentLimitReached else ContactEvent.AttachmentsAvailable)
    }

    private fun updateMessage(message: String) {
        val missingFields = form.missingFields.copy(message = message.isBlank())
        updateFormState(missingFields.isValid(), missingFields)
    }

    /**
     * When the home screen is the back destination, Close behaves like Dismiss; otherwise it
     * reports Cancelled.
     */
    private fun navigateBack() {
        if (homeIsBackNav) {
            sendViewEvent(ContactEvent.CloseScreen(homeIsBackNav))
        } else {
            sendViewEvent(ContactEvent.Cancelled)
        }
    }

    private fun updateName(name: String) {
        // A blank name counts as missing only when the config shows the name field; a hidden field
        // never blocks the form.
        val missingName = form.contactFormConfigApi.showName && name.isBlank()
        val missingFields = form.missingFields.copy(name = missingName)
        updateFormState(missingFields.isValid(), missingFields)
    }

    private fun refresh() {
        // The form is loaded once per reducer, and IdleState is shown while the load runs.
        if (!::form.isInitialized) {
            scope.launch(uiContext) {
                try {
                    postViewState(ViewState.IdleState)
                    // The result is assigned after switching back to uiContext, so the field is
                    // written on the UI context.
                    form = withContext(ioContext) {
                        loadMessageFormUseCase.invoke()
                    }
                    postViewState(form)
                } catch (e: Throwable) {
                    // Load failures post InitError rather than reaching the scope's handler, which
                    // would post ErrorState.
                    postViewState(ContactState.InitError(e))
                }
            }
        } else {
            postViewState(form)
        }
    }

    private fun updateSubject(subject: String) {
        val missingSubject = form.contactFormConfigApi.showSubject && subject.isBlank()
        val missingFields = form.missingFields.copy(subject = missingSubject)
        updateFormState(missingFields.isValid(), missingFields)
    }

    // Three attachments is the most a message can hold
    private fun hasMaxAttachments() = form.attachments.size == 3

    /**
     * Attachment validation and copying run on ioContext; failures other than
     * AttachmentUploadException go to exceptionHandler.
     */
    private fun handleSelectedAttachment(uri: Uri) {
        scope.launch(ioContext) {
            try {
                val attachment = attachmentHelper.validateAndMakeLocalCopyOfAttachment(uri)
                // The form is changed on uiContext only, so an edit made meanwhile is not lost.
                withContext(uiContext) { addAttachment(attachment) }
            } catch (e: AttachmentUploadException) {
                // Posted as an event, so the current form state stays on screen.
                sendViewEvent(ContactEvent.AttachmentErrorEvent(e))
            }
        }
    }

    private fun addAttachment(attachment: Attachment) {
        // This mutable Map is copied so we don't update the existing form
        val updatedAttachments = form.attachments.toMutableMap()
        // Attachments are keyed by file name, so picking a second file with the same name replaces
        // the first, and a null name is stored under the empty key.
        updatedAttachments[attachment.fileName.orEmpty()] = attachment
        form = form.copy(attachments = updatedAttachments)
        postViewState(form)
    }

    /**
     * Unlike updateFormState, formValid is derived here from the missing fields.
     */
    private fun updateMissingFields(missingFields: MissingFields) {
        form = form.copy(missingFields = missingFields, formValid = missingFields.isValid())
        postViewState(form)
    }

    private fun removeAttachment(filename: String) {
        // This mutable Map is copied so we don't update the existing form
        val updatedAttachments = form.attachments.toMutableMap()
        // An unknown name changes nothing, but the form is still re-posted.
        updatedAttachments.remove(filename)
        form = form.copy(attachments = updatedAttachments)
        postViewState(form)
    }

    private fun saveDraft(action: ContactAction.SaveForm) {
        // No draft is saved once the message has been sent, so a sent form is not written back as
        // a draft.
        if (currentViewState() !is ContactState.MessageSent) {
            saveDraftMessageFormUseCase(action.formFieldValues, form.attachments.values)
        }
    }

    private fun sendMessage(action: ContactAction.SendMessage) {
        scope.launch(uiContext) {
            // IdleState is shown while sending. The send has no catch, so a failure reaches
            // exceptionHandler and posts ErrorState.
            postViewState(ViewState.IdleState)
            val state = withContext(ioContext) {
                sendMessageUseCase.invoke(action, form.attachments.values.toList(), form.customFieldValues)
            }
            // A validation error is merged into the held form so the missing fields are marked.
            // Any other result is posted as is, and the held form is left unchanged.
            if (state is ContactState.FormValidationError) updateMissingFields(state.missingFields) else postViewState(state)
        }
    }

    private fun updateFormState(
        formValid: Boolean,
        missingFields: MissingFields
    ) {
        // Callers compute formValid from the same missingFields, so the two values stay
        // consistent.
        form = form.copy(missingFields = missingFields, formValid = formValid)
        postViewState(form)
    }
}
