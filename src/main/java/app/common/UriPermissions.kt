/*
 * Asks the content resolver to keep read and write grants on a URI, so access survives app
 * restarts.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import logging.AppLogger

class UriPermissions(private val context: Context) {
    fun persistUriPermission(document: Uri) {
        try {
            context.contentResolver.takePersistableUriPermission(
                document,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } catch (e: SecurityException) {
            // A URI that offers no persistable grant is only logged, so the caller goes on without
            // a persisted permission.
            AppLogger.log(Log.WARN, e, "We were not offered any persistable permissions")
        }
    }
}
