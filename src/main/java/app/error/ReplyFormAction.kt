/*
 * Sealed ViewAction intents for a reply form: load, pick, add or delete attachments, validate,
 * send, and close.
 */
package app.error

import android.net.Uri
import app.mvi2.ViewAction
import domain.Attachment

internal sealed class ReplyFormAction : ViewAction {
    /**
     * Closing carries the current draft text along with the conversation id.
     */
    data class CloseScreen(val conversationId: String, val draft: String) : ReplyFormAction()

    object PickAttachment : ReplyFormAction()

    data class LoadForm(val conversationId: String) : ReplyFormAction()

    data class AttachmentSelected(val fileUri: Uri) : ReplyFormAction()

    data class SendReply(
        val conversationId: String,
        val message: String,
        val attachments: List<Attachment>
    ) : ReplyFormAction()

    /**
     * Attachments are removed by file name, not by Uri.
     */
    data class DeleteAttachment(val fileName: String) : ReplyFormAction()

    data class ValidateForm(val message: String) : ReplyFormAction()
}
