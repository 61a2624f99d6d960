/*
 * Keeps a "beacon" folder in the app's internal files directory and copies picked documents into
 * it. makeLocalCopy first persists access through UriPermissions, then wraps the URI with
 * getDocumentFile and copies the content into a uniquely named temp file in that folder, returning
 * its file URI. cleanUpBeaconFolder empties the same folder, so copies only last until it is
 * called. createViewIntent turns such a local file into an ACTION_VIEW intent through
 * FileProvider.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.melvinia.beacon.internal.presentation.extensions.extension
import com.melvinia.beacon.internal.presentation.extensions.isContentScheme
import documents.FileDocument
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSystem(
    private val context: Context,
    private val permissions: UriPermissions,
) {

    private val filesDirectory: File
        get() = context.filesDir

    val cacheDirectory: File
        get() = context.cacheDir

    /**
     * mkdir creates only the last level, so parentFolder must already exist; an existing folder is
     * returned unchanged.
     */
    fun ensureBeaconFolder(parentFolder: File = filesDirectory): File =
        File(parentFolder, "beacon/").also {
            if (!it.exists()) {
                it.mkdir()
            }
        }

    suspend fun makeLocalCopy(documentUri: Uri): Uri =
        withContext(Dispatchers.IO) {
            var localUrl: Uri? = null

            permissions.persistUriPermission(documentUri)
            val document = getDocumentFile(documentUri)
            // A document without a name skips the copy, leaves localUrl null, and the elvis below
            // turns that into an IOException.
            document.name?.let { name ->
                try {
                    // createTempFile adds a unique number between prefix and suffix, for example
                    // "hs_4821.pdf", so copying the same document twice gives two files.
                    val tempImage = File.createTempFile(
                        "hs_",
                        "." + document.extension,
                        ensureBeaconFolder()
                    )
                    document.copyTo(tempImage)
                    localUrl = tempImage.toUri()
                } catch (e: Exception) {
                    throw IOException("Exception copying content to file")
                }
            }
            return@withContext localUrl
        } ?: throw IOException("Exception copying content to file")

    /**
     * mkdir makes sure the folder exists; only its direct children are deleted, and the folder
     * itself is kept and returned.
     */
    suspend fun cleanUpBeaconFolder(parentFolder: File = filesDirectory): File =
        withContext(Dispatchers.IO) {
            File(parentFolder, "beacon/").also {
                it.mkdir()
                it.listFiles()?.forEach { child ->
                    child.delete()
                }
            }
        }

    /**
     * Get the document file from the given URI. Returning different types of document
     * wrappers depending on the type of URI.
     */
    fun getDocumentFile(documentUri: Uri): FileDocument {
        val path = documentUri.path
        return when {
            // Content URIs also carry a path, so the scheme must be tested before the path branch.
            documentUri.isContentScheme -> FileDocument.fromSingleUri(context, documentUri)
            path != null -> FileDocument.fromFile(File(path))
            else -> throw FileNotFoundException("Not found: $documentUri")
        }
    }

    companion object {
        fun createViewIntent(
            context: Context,
            attachment: File
        ): Intent {
            // FileProvider throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority.
            val uri = FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".hs.beacon.attachmentsProvider",
                attachment
            )
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, if (!mimeType.isNullOrEmpty()) mimeType else "*/*")
            return intent
        }
    }
}
