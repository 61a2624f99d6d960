/*
 * Lists the file picker, camera, upload and exit events as an internal sealed hierarchy, so a
 * `when` over them can be exhaustive.
 */
package app.chat2

import android.net.Uri
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException

internal sealed class LocalFileAction {
    object OpenPicker : LocalFileAction()
    object OpenCamera : LocalFileAction()
    object PickerDismissed : LocalFileAction()
    object PickAttachment : LocalFileAction()
    data class AttachmentUploadError(
        val exception: AttachmentUploadException,
    ) : LocalFileAction()
    object CancelUpload : LocalFileAction()
    object NoAgentsAvailable : LocalFileAction()
    object ClearAttachments : LocalFileAction()
    object UploadStarted : LocalFileAction()
    object UploadCompleted : LocalFileAction()
    data class OpenLocalFile(val uri: Uri) : LocalFileAction()
    object ClearError : LocalFileAction()
    object AttachmentDownloadFailed : LocalFileAction()
    object AttachmentLimitReached : LocalFileAction()
    object EndChatConfirmation : LocalFileAction()
    object ExitChat : LocalFileAction()

    /**
     * Objects print only their class name, e.g. "OpenPicker" rather than name@hash. This override
     * is not final, so data-class subclasses still generate their own toString with the payload.
     */
    override fun toString(): String = javaClass.simpleName
}
