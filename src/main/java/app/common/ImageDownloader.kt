/*
 * Downloads an image through the system DownloadManager into the public Downloads folder and calls
 * back when it finishes. A receiver is registered for download-complete broadcasts, then the
 * request is enqueued and its id stored on the receiver. The receiver runs the callback and
 * unregisters itself when the matching broadcast arrives.
 */
package app.common

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import com.melvinia.beacon.internal.presentation.extensions.imageUrlNameAndExtension

internal class ImageDownloader(
    private val context: Context
) {
    fun downloadImage(
        url: String,
        onDownloadComplete: () -> Unit
    ) {
        val receiver = DownloadCompleteReceiver(onDownloadComplete)
        context.registerReceiver(
            receiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )

        val request = DownloadManager.Request(Uri.parse(url))
        // Falls back to "image.png" when no name and extension can be taken from the URL.
        val fileName = url.imageUrlNameAndExtension ?: "image.png"

        request.setTitle(fileName)
        request.allowScanningByMediaScanner()
        // The notification stays visible after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            fileName
        )

        val manager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The id is known only after enqueue, so it is set on the receiver that is already
        // registered.
        receiver.downloadId = manager.enqueue(request)
    }

    class DownloadCompleteReceiver(
        private val onDownloadComplete: () -> Unit
    ) : BroadcastReceiver() {
        /**
         * Stays -1 until the enqueued id is assigned.
         */
        var downloadId = -1L

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            // Other apps' downloads finish with the same broadcast; only this download's id counts.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action &&
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId
            ) {
                onDownloadComplete()
                // Unregisters after the first match, so each call gets the callback once.
                context.unregisterReceiver(this)
            }
        }
    }

    companion object
}
