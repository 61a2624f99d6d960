/*
 * Tints a drawable in place through DrawableCompat; the Drawable extension forwards to the same
 * object.
 */
package view.extensions

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

internal object DrawableTint {
    fun tint(drawable: Drawable, @ColorInt color: Int) {
        DrawableCompat.setTint(drawable, color)
    }
}

internal fun Drawable.tint(@ColorInt color: Int) = DrawableTint.tint(this, color)
