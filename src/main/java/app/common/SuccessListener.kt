/*
 * Adapts callbacks to Glide's RequestListener: onSuccess or onFailure runs first, then onFinished.
 */
package app.common

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * A Glide listener for [GlideImageLoader]: onFinished runs after either outcome.
 */
internal class SuccessListener<T>(
    private val onSuccess: () -> Unit,
    private val onFailure: (() -> Unit)? = null,
    private val onFinished: (() -> Unit)? = null
) : RequestListener<T> {

    /**
     * Returning false lets Glide carry on as usual, so the target still gets its error handling;
     * this listener only observes.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
        onFailure?.invoke()
        onFinished?.invoke()
        return false
    }

    /**
     * onFinished follows onSuccess here and onFailure above, so work shared by both outcomes
     * belongs in onFinished.
     */
    override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        onSuccess()
        onFinished?.invoke()
        return false
    }
}
