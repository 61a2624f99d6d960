package app.common

import com.bumptech.glide.request.target.Target
import i4.g_2
import q3.a_2
import s3.q_2

internal class ImageRequestListener<T>(
    private val onSuccess: () -> Unit,
    private val onError: (() -> Unit)? = null,
    onStart: (() -> Unit)? = null
) : g_2<T> {
    /**
     * onStart runs when the listener is constructed, not when the load actually begins.
     */
    init {
        onStart?.invoke()
    }

    override fun b(
        e: q_2?,
        model: Any,
        target: Target<T>,
        isFirstResource: Boolean
    ): Boolean {
        onError?.invoke()
        // Returning false lets Glide continue its normal handling of the target in both callbacks.
        return false
    }

    override fun a(
        resource: T,
        model: Any,
        target: Target<T>,
        dataSource: a_2,
        isFirstResource: Boolean
    ): Boolean {
        onSuccess.invoke()
        return false
    }
}
