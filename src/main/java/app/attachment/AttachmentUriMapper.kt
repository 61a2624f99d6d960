package app.attachment

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.melvinia.beacon.internal.presentation.extensions.isContentScheme
import com.melvinia.beacon.internal.presentation.extensions.isFileScheme
import domain.Attachment
import documents.FileDocument
import java.io.File

class AttachmentUriMapper(private val context: Context) {

    @Suppress("NestedBlockDepth")
    private fun toDocument(uri: Uri): FileDocument? =
        when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path?.let { FileDocument.fromFile(File(it)) }
            ContentResolver.SCHEME_CONTENT -> FileDocument.fromSingleUri(context, uri)
            else -> null // Not supported
        }

    fun toDocuments(uris: List<String>): List<Attachment> {
        return uris
            .map { Uri.parse(it) }
            .filter { it.isContentScheme || it.isFileScheme }
            .map { Attachment(source = it.toString(), document = toDocument(it)!!) }
    }
}
