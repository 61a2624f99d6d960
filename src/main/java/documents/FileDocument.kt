package documents

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * A file the customer picked or one of its local copies: its name, size and type as a
 * [DocumentFile] tells them, and its bytes.
 */
class FileDocument private constructor(
    private val file: DocumentFile,
    private val open: () -> InputStream?
) {
    val name: String?
        get() = file.name

    /** The MIME type, application/octet-stream when the document has none. */
    val type: String
        get() = file.type ?: "application/octet-stream"

    fun length(): Long = file.length()

    fun canRead(): Boolean = file.canRead()

    fun copyTo(target: File) {
        val input = open() ?: throw FileNotFoundException("Could not open ${file.uri}")
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
    }

    companion object {
        fun fromFile(file: File) = FileDocument(DocumentFile.fromFile(file)) { file.inputStream() }

        fun fromSingleUri(context: Context, uri: Uri) =
            FileDocument(requireNotNull(DocumentFile.fromSingleUri(context, uri))) {
                context.contentResolver.openInputStream(uri)
            }
    }
}
