/*
 * Loads images into one ImageView through Glide, with every request sharing automatic disk
 * caching. URL loads are wrapped in QueryStrippedUrl, so URLs that differ only in their query
 * share one cache entry. A blank URL calls the failure callback at once and starts no request.
 * downloadBitmap blocks until a bitmap is fetched or null is returned.
 */
package app.common

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import logging.AppLogger

class GlideImageLoader(private val imageView: ImageView) {
    /**
     * Shared by all four load methods, so a caching change here affects each of them.
     */
    private val requestOptions = RequestOptions().clone().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))

    fun loadUri(uri: Uri, onSuccess: () -> Unit) {
        Glide.with(imageView.context)
            .load(uri)
            .apply(requestOptions)
            .listener(SuccessListener(onSuccess))
            .into(imageView)
    }

    fun loadUrl(
        url: String,
        successListener: () -> Unit,
        failureListener: (() -> Unit)? = null,
        resourceReadyListener: (() -> Unit)? = null
    ) {
        if (url.isBlank()) {
            failureListener?.invoke()
            return
        }

        Glide.with(imageView.context)
            .load(QueryStrippedUrl(url))
            .apply(requestOptions)
            .listener(SuccessListener(successListener, failureListener, resourceReadyListener))
            .into(imageView)
    }

    /**
     * Requests GIF decoding, and the Uri is loaded as is, without query stripping.
     */
    fun loadBitmapUri(uri: Uri, onSuccess: () -> Unit) {
        Glide.with(imageView.context)
            .asGif()
            .load(uri)
            .apply(requestOptions)
            .listener(SuccessListener(onSuccess))
            .into(imageView)
    }

    fun loadBitmapUrl(
        url: String,
        successListener: () -> Unit,
        failureListener: (() -> Unit)? = null,
        resourceReadyListener: (() -> Unit)? = null
    ) {
        if (url.isBlank()) {
            failureListener?.invoke()
            return
        }

        Glide.with(imageView.context)
            .asGif()
            .load(QueryStrippedUrl(url))
            .apply(requestOptions)
            .listener(SuccessListener(successListener, failureListener, resourceReadyListener))
            .into(imageView)
    }

    companion object {
        /**
         * submit().get() blocks the calling thread, so this must run off the main thread; the URL
         * is used with its query.
         */
        fun downloadBitmap(context: Context, url: String): Bitmap? {
            if (url.isBlank()) return null
            return try {
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .centerCrop()
                    .submit()
                    .get()
            } catch (e: Throwable) {
                // Any failure, including interruption, is logged and reported as null rather than
                // thrown.
                AppLogger.e(e, "Error downloading image with url: $url")
                null
            }
        }
    }
}
