package image.request

import android.graphics.drawable.Drawable

/**
 * The result of an [ImageRequest].
 */
abstract class ImageResult {
    abstract val drawable: Drawable
    abstract val request: ImageRequest

    /**
     * How the image was had: the memory cache key it is stored under, if any.
     */
    data class Metadata(val memoryCacheKey: String?)
}
