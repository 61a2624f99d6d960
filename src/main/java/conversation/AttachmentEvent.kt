package conversation

import app.mvi2.ViewEvent
import java.io.File

/**
 * One-off view events for attachment download progress and results, and for a tapped link: an
 * article to open by id, or a link that can't be opened.
 */
sealed class AttachmentEvent : ViewEvent {
     object DownloadStarted : AttachmentEvent()
     object DownloadCancelled : AttachmentEvent()
     object InvalidLinkTapped: AttachmentEvent()
     data class DownloadAttachmentError(val fileName: String): AttachmentEvent()
     data class DownloadingThreadAttachment(val fileName: String) : AttachmentEvent()
     data class ShowDownloadedFile(val downloadedFile: File) : AttachmentEvent()
     data class OpenArticle(val articleId: String) : AttachmentEvent()
}
