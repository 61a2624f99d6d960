package domain

import android.net.Uri
import documents.FileDocument

/**
 * A file the customer picked, as the API clients upload it: [source] is the uri of its local copy.
 */
data class Attachment(
    val source: String,
    val fileName: String? = null
) {
    constructor(source: String, document: FileDocument) : this(source, document.name)

    val originalUriAsUri: Uri
        get() = Uri.parse(source)
}
