package domain

import android.net.Uri

/**
 * A file the customer picked, as the API clients upload it: [source] is the uri of its local copy.
 */
data class Attachment(
    val source: String,
    val fileName: String? = null
) {
    val originalUriAsUri: Uri
        get() = Uri.parse(source)
}
