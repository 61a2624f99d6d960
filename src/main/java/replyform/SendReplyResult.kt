/*
 * States of the reply form: editing, with config, message, attachments keyed by nullable id, send
 * switch and starting draft; sending; sent; or failed with its error.
 */
package replyform

import app.mvi2.ViewState
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import domain.Attachment

internal sealed class SendReplyResult : ViewState {
    data class Form(
        val config: ContactFormConfigApi,
        val message: String,
        val attachments: Map<String?, Attachment>,
        val sendEnabled: Boolean,
        val originalDraft: String
    ) : SendReplyResult()

    object Sending : SendReplyResult()
    object Success : SendReplyResult()
    data class Failure(val error: Throwable) : SendReplyResult()
}
