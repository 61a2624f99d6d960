package image.target

import android.view.View

/**
 * The view a request loads its image into.
 */
interface Target<T : View> {
    val view: T
}
