package beacon.conversation.usecase

import api.remote.ApiClient
import domain.Attachment

/**
 * Uploads each attachment in turn and gives back the ids the server assigned them.
 */
internal class AttachmentUploaderUseCase(private val apiClient: ApiClient) {
    suspend operator fun invoke(attachments: List<Attachment>): List<String> =
        attachments.map { apiClient.uploadAttachment(it) }
}
