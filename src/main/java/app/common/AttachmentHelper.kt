/*
 * Turns user-picked files into upload attachments and saves downloaded response bodies as
 * temporary files. validateAndMakeLocalCopyOfAttachment checks the picked file's size and
 * extension, then has FileSystem make a local copy and pairs that copy's URI with the original
 * file's details. createFormPart later reads a file URI back into a multipart form part.
 * copyToTempFile streams a ResponseBody into the Beacon folder of the cache directory, which
 * clearCache empties. All file access goes through the shared FileSystem, and every error message
 * comes from the LabelResolver.
 */
package app.common

import android.net.Uri
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.FileTooLarge
import com.melvinia.beacon.internal.domain.model.InvalidExtension
import com.melvinia.beacon.internal.domain.model.NetworkException
import com.melvinia.beacon.internal.presentation.extensions.extension
import com.melvinia.beacon.internal.presentation.extensions.isValidExtension
import com.melvinia.beacon.internal.presentation.extensions.nameWithExtension
import java.io.File
import documents.FileDocument
import domain.Attachment
import java.io.FileNotFoundException
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import okio.buffer
import okio.sink

@Suppress("BlockingMethodInNonBlockingContext")
internal class AttachmentHelper(
    private val fileSystem: FileSystem,
    private val stringResolver: LabelResolver
) {
    @Throws(FileNotFoundException::class)
    fun createFormPart(
        fileUri: Uri,
        fileName: String?,
        formDataName: String = ATTACHMENTS_NAME
    ): MultipartBody.Part {
        val fileCopy = fileSystem.getDocumentFile(fileUri)
        // An explicit fileName wins; otherwise the name comes from the document file, and it also
        // names the file in the error below.
        val name = fileName ?: fileCopy.nameWithExtension

        return (
            fileUri.path?.let { fileCopyPath ->
                if (fileCopy.canRead()) {
                    // The document's type becomes the part's media type.
                    val fileMediaType = fileCopy.type

                    val body = createRequestBody(fileCopyPath, fileMediaType)
                    MultipartBody.Part.createFormData(
                        formDataName,
                        name,
                        body
                    )
                } else null
            } ?: throw FileNotFoundException("Could not read attachment $name")
            )
    }

    /**
     * toMediaType throws IllegalArgumentException if the type string is not a well-formed media
     * type.
     */
    private fun createRequestBody(filePath: String, mediaType: String) =
        File(filePath).asRequestBody(mediaType.toMediaType())

    @Throws(AttachmentUploadException::class)
    private fun validateAttachment(docFile: FileDocument) {
        try {
            // Size is checked before extension, so a file that is both too large and of a bad
            // extension reports FileTooLarge.
            when {
                docFile.length() > MAX_ATTACHMENT_SIZE ->
                    throw FileTooLarge(stringResolver.attachmentSizeError(), docFile)
                !docFile.isValidExtension ->
                    throw InvalidExtension(
                        stringResolver.invalidAttachmentExtensionError(docFile.extension),
                        docFile
                    )
            }
        } catch (ex: FileTooLarge) {
            throw ex
        } catch (ex: InvalidExtension) {
            throw ex
        } catch (ex: Exception) {
            throw NetworkException(stringResolver.attachmentError())
        }
    }

    /** The picked file itself (its name, size and type), not its local copy. */
    fun getDocumentFile(originalUri: Uri): FileDocument = fileSystem.getDocumentFile(originalUri)

    @Throws(AttachmentUploadException::class)
    suspend fun validateAndMakeLocalCopyOfAttachment(originalUri: Uri): Attachment {
        val originalDocFile = fileSystem.getDocumentFile(originalUri)
        // Validation runs before copying, so rejected files are never copied.
        validateAttachment(originalDocFile)

        try {
            val localAttachmentCopyUri =
                fileSystem.makeLocalCopy(originalUri)

            return Attachment(localAttachmentCopyUri.toString(), originalDocFile)
        } catch (ex: IOException) {
            throw NetworkException(stringResolver.attachmentError())
        }
    }

    suspend fun clearCache() {
        fileSystem.cleanUpBeaconFolder()
    }

    // Creates a temporary File using filename and copies the ResponseBody data into
    // to the new File that is created
    @Throws(FileNotFoundException::class)
    fun copyToTempFile(filename: String, body: ResponseBody): File {
        val downloadFolder = fileSystem.ensureBeaconFolder(fileSystem.cacheDirectory)
        // Splits at the last dot, so "report.v2.pdf" gives "report.v2" and "pdf"; a name with no
        // dot keeps its whole text and gets an empty extension.
        val (fileName, extension) =
            if (filename.contains(".")) {
                listOf(filename.substringBeforeLast("."), filename.substringAfterLast("."))
            } else {
                listOf(filename, "")
            }
        // createTempFile needs a prefix of at least three characters, so "a.pdf" becomes prefix
        // "a__" and suffix ".pdf", with random characters added between them.
        val tempFile = File.createTempFile(fileName.padEnd(3, '_'), ".$extension", downloadFolder)
        val bufferedSource = body.source()
        val bufferedSink = tempFile.sink().buffer()
        val sink = bufferedSink.buffer
        try {
            // Each read moves up to DEFAULT_BUFFER_SIZE bytes into the sink's buffer, and full
            // segments are written out at once, which keeps memory bounded; read returns -1 at end
            // of stream, which ends the loop.
            while (bufferedSource.read(sink, DEFAULT_BUFFER_SIZE.toLong()).also {
                bufferedSink.emitCompleteSegments()
            } > -1) {
            }
            // Writes out the last partial segment before closing.
            bufferedSink.flush()
        } finally {
            // Closed on failure too, so a broken download leaves no open file or response.
            bufferedSink.close()
            bufferedSource.close()
        }

        return tempFile
    }

    companion object {
        private const val ATTACHMENTS_NAME = "attachments[]"
        /**
         * Upper bound compared against docFile.length() in validateAttachment.
         */
        private const val MAX_ATTACHMENT_SIZE = 10000000L
    }
}
