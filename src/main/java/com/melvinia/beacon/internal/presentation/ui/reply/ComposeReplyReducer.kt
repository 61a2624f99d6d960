/*
 * Turns reply-form actions into view states and one-off view events for composing a reply in a
 * conversation. reduce routes each action to a private handler. Each handler reads the single
 * cached form and replaces it with a modified copy. loadForm must run first, since attachment,
 * delete and limit handlers touch form without checking it. Attachment copies run on ioContext and
 * land in the form on uiContext. Sends run the use case on ioContext while a volatile flag makes
 * CloseScreen post Sending instead of saving the draft.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import android.net.Uri
import app.common.AttachmentHelper
import app.drafts.DraftStore
import app.error.ReplyFormAction
import app.mvi2.ViewAction
import app.mvi2.ViewState
import logging.AppLogger
import replyform.ReplyEvent
import replyform.SendReplyResult
import beacon.conversation.usecase.SendReplyUseCase
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import domain.Attachment
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import datastore.BeaconDatastore

internal class ComposeReplyReducer(
    private val sendReplyUseCase: SendReplyUseCase,
    private val datastore: BeaconDatastore,
    private val draftsProvider: DraftStore,
    private val attachmentHelper: AttachmentHelper,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer() {

    @Volatile
    private var sending: Boolean = false
    private val emptyMessage: String = ""
    private val exceptionHandler = ExceptionHandler(this)
    /**
     * Jobs launched here are not tied to the reducer's lifetime, and any failure not caught inside
     * them reaches ExceptionHandler.
     */
    private val coroutineScope = GlobalScope + exceptionHandler

    /**
     * Holds the current form state; each change replaces it with a copy, then posts that copy.
     */
    private lateinit var form: SendReplyResult.Form
    private lateinit var originalDraft: String

    private fun uploadAttachment(fileUri: Uri) {
        coroutineScope.launch(ioContext) {
            try {
                // Only AttachmentUploadException becomes an UploadFailed event; any other
                // throwable reaches ExceptionHandler and is posted as an ErrorState.
                val attachment = attachmentHelper.validateAndMakeLocalCopyOfAttachment(fileUri)
                // The form is changed on uiContext only, so two uploads or an edit can't overwrite
                // each other's change.
                withContext(uiContext) { addAttachmentToForm(attachment) }
            } catch (e: AttachmentUploadException) {
                sendViewEvent(ReplyEvent.UploadFailed(e))
            }
        }
    }

    private fun addAttachmentToForm(attachment: Attachment) {
        // Keyed by file name, so selecting "a.png" twice leaves one entry and the count toward the
        // limit stays the same.
        val attachments = form.attachments.toMutableMap()
        attachments[attachment.fileName] = attachment
        // sendEnabled is recomputed against the current message, so adding a file enables send
        // even while the text is blank.
        form = form.copy(attachments = attachments, sendEnabled = hasReplyContent(form.message, attachments.values.toList()))
        postViewState(form)
    }

    private fun removeAttachment(fileName: String) {
        val attachments = form.attachments.toMutableMap()
        // Removing a name that is not present leaves the map unchanged, but the form is still
        // re-posted.
        attachments.remove(fileName)
        form = form.copy(attachments = attachments, sendEnabled = hasReplyContent(form.message, attachments.values.toList()))
        postViewState(form)
    }

    private fun saveDraft(conversationId: String, message: String) {
        // While a send is in flight, the draft is not written, so text being sent is not also kept
        // as a draft.
        if (sending) {
            postViewState(SendReplyResult.Sending)
        } else {
            persistDraft(conversationId, message)
        }
    }

    private fun sendReply(conversationId: String, message: String, attachments: List<Attachment>) {
        // Example: a message of "  " with no attachments yields EmptyMessage and launches nothing.
        if (!hasReplyContent(message, attachments)) {
            sendViewEvent(ReplyEvent.EmptyMessage)
        } else {
            coroutineScope.launch(uiContext) {
                // Set on uiContext before the IO call and cleared only once the use case returns or
                // throws, so CloseScreen in between skips the draft save.
                sending = true
                postViewState(SendReplyResult.Sending)
                withContext(ioContext) {
                    // The finally clears the flag even when the use case throws. The throwable
                    // then leaves withContext for the exception handler, and no result is posted.
                    val result = try {
                        sendReplyUseCase(
                            conversationId,
                            message,
                            attachments
                        )
                    } finally {
                        sending = false
                    }
                    postViewState(result)
                }
            }
        }
    }

    /**
     * Whitespace-only text counts as no content unless at least one attachment is present.
     */
    private fun hasReplyContent(message: String, attachments: List<Attachment>): Boolean =
        attachments.isNotEmpty() || message.isNotBlank()

    private fun loadForm(conversationId: String) {
        // A later LoadForm re-posts the cached form whatever its conversationId, so the draft and
        // settings are read only once per reducer.
        if (::form.isInitialized) {
            postViewState(form)
        } else {
            val config = datastore.settings()
            originalDraft = draftsProvider.getDraft(conversationId)
            // The message starts empty; the stored draft travels separately in originalDraft.
            form = SendReplyResult.Form(
                config = config,
                message = emptyMessage,
                attachments = emptyMap(),
                sendEnabled = (originalDraft.length > 0),
                originalDraft = originalDraft
            )
            postViewState(form)
        }
    }

    private fun persistDraft(conversationId: String, message: String) {
        draftsProvider.saveDraft(
            conversationId = conversationId,
            draft = message
        )
        // The event tells whether the saved text was non-blank, so an empty or blank save can be
        // told apart.
        sendViewEvent(ReplyEvent.DraftSaved(message.isNotBlank()))
    }

    private fun updateMessage(message: String) {
        if (this::form.isInitialized) {
            form = form.copy(
                message = message,
                originalDraft = emptyMessage,
                sendEnabled = hasReplyContent(message, form.attachments.values.toList())
            )
            postViewState(form)
        } else {
            // Edits arriving before LoadForm are not kept; LoadingState is posted instead.
            postViewState(ViewState.LoadingState)
        }
    }

    override fun reduce(action: ViewAction, previousState: ViewState) {
        when (action) {
            is ReplyFormAction.PickAttachment -> {
                emitAttachmentState()
            }
            is ReplyFormAction.AttachmentSelected -> {
                uploadAttachment(action.fileUri)
            }
            is ReplyFormAction.DeleteAttachment -> {
                removeAttachment(action.fileName)
            }
            is ReplyFormAction.LoadForm -> {
                loadForm(action.conversationId)
            }
            is ReplyFormAction.ValidateForm -> {
                updateMessage(action.message)
            }
            is ReplyFormAction.CloseScreen -> {
                saveDraft(action.conversationId, action.draft)
            }
            is ReplyFormAction.SendReply -> {
                sendReply(
                    conversationId = action.conversationId,
                    message = action.message,
                    attachments = action.attachments
                )
            }
            else -> postViewState(ViewState.ContentState)
        }
    }

    /**
     * Reads form.attachments, so it needs LoadForm to have run; the limit is reached at exactly
     * three entries.
     */
    private fun emitAttachmentState() {
        sendViewEvent(
            if (isAttachmentLimitReached()) {
                ReplyEvent.AttachmentLimitReached
            } else {
                ReplyEvent.AttachmentsAvailable
            }
        )
    }

    /**
     * PickAttachment reports AttachmentLimitReached at exactly three attachments.
     */
    private fun isAttachmentLimitReached() = form.attachments.size == 3

    /**
     * Logs any throwable that escapes a launched job and posts it through the owning reducer as an
     * ErrorState.
     */
    private class ExceptionHandler(private val reducer: ComposeReplyReducer) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLogger.e(exception, "BeaconComposeReplyReducer CoroutineExceptionHandler Caught $exception")
            reducer.postViewState(ViewState.ErrorState(exception))
        }
    }
}
