/*
 * Turns a picked file into a pending outgoing chat message. invoke builds an attachment from the
 * file's Uri and document details, then wraps it as the only attachment of a message event that
 * has an empty body and the customer as author, and finally stores that event with status
 * TO_UPLOAD. The steps must run in this order because the event needs the finished attachment.
 * Only failures while storing are caught and passed to the chat error handler; failures while
 * building the event reach the caller.
 */
package app.chat.usecase

import android.net.Uri
import app.chat.data.ChatEventRepository
import app.chat.data.ChatIdGenerator
import app.chat.data.ChatRepository
import documents.FileDocument
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.ThumbnailUrl

internal class SendAttachmentUseCase(
    private val chatIdGenerator: ChatIdGenerator,
    private val chatEventRepository: ChatEventRepository,
    private val chatRepository: ChatRepository,
    private val chatErrorHandler: ChatErrorHandler,
) {

    suspend operator fun invoke(fileUri: Uri, document: FileDocument) {
        val attachmentApi = createAttachmentApi(fileUri, document)
        val event = createEventWith(attachmentApi)
        addNewAttachmentEvent(event)
    }

    /**
     * The attachment draws its own id from the generator, separate from the event id; its url is
     * left empty until the server has the file.
     */
    private fun createAttachmentApi(
        fileUri: Uri,
        document: FileDocument,
    ) = ChatAttachmentApi(
        id = chatIdGenerator.generate(),
        name = document.name.orEmpty(),
        url = "",
        size = document.length(),
        mime = document.type,
        thumbnailUrl = ThumbnailUrl(),
        localUri = fileUri
    )

    /**
     * The generator is called a second time here, so the event id differs from the attachment id
     * drawn in createAttachmentApi.
     */
    private suspend fun createEventWith(attachmentApi: ChatAttachmentApi) = ChatEventApi(
        id = chatIdGenerator.generate(),
        type = ChatEventType.message,
        body = "",
        author = chatRepository.getCustomerAsUserApi(),
        attachments = listOf(attachmentApi)
    )

    /**
     * The result is whatever addNewEvent or the error handler returns, and invoke ignores it, so
     * the caller cannot tell whether storing worked.
     */
    private suspend fun addNewAttachmentEvent(event: ChatEventApi) = try {
        chatEventRepository.addNewEvent(event, ChatEventStatus.TO_UPLOAD)
    } catch (t: Throwable) {
        chatErrorHandler.handleChatMissingOrIgnore(t)
    }
}
