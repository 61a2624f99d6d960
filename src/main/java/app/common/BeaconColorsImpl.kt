/*
 * Holds Beacon's colors, taking the primary color from the stored config when it is valid and
 * otherwise from the default resource. Setting primaryColor also recomputes the status bar color
 * and the toolbar text color, which are read-only from outside.
 */
package app.common

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.presentation.extensions.parseColor
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import view.extensions.isLightColor

internal class BeaconColorsImpl(context: Context, datastore: BeaconDatastore) : BeaconColors {
    override var primaryColor: Int = 0
        set(primaryColor) {
            field = primaryColor
            // The derived colors are kept in step on every assignment.
            statusBarColor = darkenColor(primaryColor)
            textColor = pickTextColor(primaryColor)
        }

    override var textColor: Int = 0
        private set

    override var statusBarColor: Int = 0
        private set

    private val darkTextColor: Int =
        ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_dark)
    private val lightTextColor: Int =
        ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_light)

    /**
     * Runs after the text color fields above are initialized, which pickTextColor needs; assigning
     * through the setter fills in the derived colors.
     */
    init {
        val config = datastore.config()

        primaryColor = if (config.isValid()) {
            config.display.color.parseColor()
        } else {
            ContextCompat.getColor(context, R.color.hs_beacon_default_color_primary)
        }
    }

    /**
     * Light primary colors get the dark text color, and dark ones get the light text color.
     */
    private fun pickTextColor(color: Int): Int = if (color.isLightColor()) {
        darkTextColor
    } else {
        lightTextColor
    }

    private fun darkenColor(color: Int): Int {
        // Each channel drops by 30 and stops at 0, with alpha unchanged: red 51, green 102, blue
        // 204 becomes 21, 72, 174, and a channel of 20 becomes 0.
        val factor = 30
        var red = Color.red(color)
        var green = Color.green(color)
        var blue = Color.blue(color)
        val alpha = Color.alpha(color)

        red -= factor
        green -= factor
        blue -= factor

        if (red < 0) { red = 0 }
        if (green < 0) { green = 0 }
        if (blue < 0) { blue = 0 }

        return Color.argb(alpha, red, green, blue)
    }
}
