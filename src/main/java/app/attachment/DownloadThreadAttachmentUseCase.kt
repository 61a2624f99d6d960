/*
 * Downloads one attachment of a conversation thread through the API client. The response body is
 * copied into a temporary file named after the attachment's filename, and that file is returned.
 */
package app.attachment

import api.remote.ApiClient
import app.common.AttachmentHelper
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import java.io.File
import java.io.FileNotFoundException

internal class DownloadThreadAttachmentUseCase(
    private val apiClient: ApiClient,
    private val attachmentHelper: AttachmentHelper
) {

    @Throws(FileNotFoundException::class)
    suspend fun download(
        conversationId: String,
        attachment: BeaconAttachment
    ): File {
        // The request needs both the conversation id and the attachment's own id.
        val responseBody = apiClient.downloadThreadAttachment(conversationId, attachment.id)
        return attachmentHelper.copyToTempFile(attachment.filename, responseBody)
    }

}
