package beacon.conversation.usecase

import app.common.AttachmentHelper
import app.drafts.DraftStore
import app.push.ConversationNotifier
import app.mvi2.ViewState
import api.remote.ApiClient
import kotlinx.coroutines.CancellationException
import logging.AppLogger
import domain.Attachment
import home.usecase.IdentifyCustomerUseCase
import replyform.SendReplyResult

internal class SendReplyUseCase(
    private val apiClient: ApiClient,
    private val attachmentUploaderUseCase: AttachmentUploaderUseCase,
    private val draftsProvider: DraftStore,
    private val attachmentHelper: AttachmentHelper,
    private val pushSubscriptionDelegate: ConversationNotifier,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase
) {
    private suspend fun cleanUp(conversationId: String) {
        attachmentHelper.clearCache()
        clearDraft(conversationId)
    }

    private fun clearDraft(conversationId: String) {
        draftsProvider.deleteDraft(conversationId)
    }

    suspend operator fun invoke(
        conversationId: String,
        message: String,
        attachments: List<Attachment>
    ): ViewState {
        // A failed upload or send yields Failure; cancellation is passed on.
        return try {
            // Uploads finish before the reply is sent, so a failed upload sends nothing.
            val attachmentIds = attachmentUploaderUseCase(attachments)

            apiClient.sendReply(conversationId, message, attachmentIds)

            // The reply is posted now: a failure to clean up or subscribe is logged, not reported
            // as a failed send that the user would send again.
            try {
                // Attachments and the draft are cleared only after sendReply returns, so a failed
                // send keeps them.
                cleanUp(conversationId)

                // Only an identified customer is subscribed to the conversation's pushes; any
                // other result skips it.
                when (identifyCustomerUseCase.identify()) {
                    IdentifyCustomerUseCase.IdentifyResult.Identified -> {
                        pushSubscriptionDelegate.subscribeToConvo(conversationId)
                    }
                    else -> {}
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                AppLogger.error(exception, "Reply sent, but cleaning up or subscribing failed")
            }

            SendReplyResult.Success
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            SendReplyResult.Failure(throwable)
        }
    }
}
