package view.extensions

import android.view.Menu
import androidx.annotation.ColorInt

/**
 * Tints every item icon in place. Items without an icon are skipped.
 */
internal fun Menu.tintMenuIcons(@ColorInt menuIconColor: Int) {
    for (i in 0 until size()) {
        val item = getItem(i)
        val drawable = item.icon

        if (drawable != null) {
            // If we don't mutate the drawable, then all drawable's with this id will have a color
            // filter applied to it.
            drawable.mutate()
            DrawableTint.tint(drawable, menuIconColor)
        }
    }
}
