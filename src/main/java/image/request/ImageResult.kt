package image.request

import android.graphics.drawable.Drawable

abstract class ImageResult {
    abstract val drawable: Drawable?
    abstract val request: ImageRequest

    /**
     * How the image was loaded.
     */
    class Metadata
}
