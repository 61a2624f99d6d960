/*
 * Fetches the body from the attachment's url, copies it on Dispatchers.IO into a temp file named
 * after the attachment, and returns that file's Uri.
 */
package download

import android.net.Uri
import api.remote.ApiClient
import app.chat.model.ChatMediaUi
import app.common.AttachmentHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads a chat attachment into the cache and gives back the local file's Uri.
 */
internal class DownloadAttachmentUseCase(
    private val apiClient: ApiClient,
    private val attachmentHelper: AttachmentHelper
) {

    sealed class Result {
        data class Success(val uri: Uri) : Result()
        object Failure : Result()
    }

    suspend operator fun invoke(attachment: ChatMediaUi): Result = try {
        val body = apiClient.downloadAttachment(attachment.url)
        val file = withContext(Dispatchers.IO) { attachmentHelper.copyToTempFile(attachment.name, body) }
        Result.Success(Uri.fromFile(file))
    } catch (e: Exception) {
        // Any exception becomes Failure, which carries no cause, so callers can't tell a download
        // error from a copy error.
        Result.Failure
    }
}
