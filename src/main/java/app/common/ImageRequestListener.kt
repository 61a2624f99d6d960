/*
 * Turns Glide request events into plain callbacks: onStart runs when the listener is created,
 * onSuccess when the resource is ready, and onError, if given, when loading fails.
 */
package app.common

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class ImageRequestListener<T>(
    private val onSuccess: () -> Unit,
    private val onError: (() -> Unit)? = null,
    onStart: (() -> Unit)? = null
) : RequestListener<T> {
    init {
        onStart?.invoke()
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<T>,
        isFirstResource: Boolean
    ): Boolean {
        onError?.invoke()
        // Returning false lets Glide still deliver the failure to the target.
        return false
    }

    override fun onResourceReady(
        resource: T & Any,
        model: Any,
        target: Target<T>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        onSuccess.invoke()
        // Returning false lets Glide still set the resource on the target.
        return false
    }
}
