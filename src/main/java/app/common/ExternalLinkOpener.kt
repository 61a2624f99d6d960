/*
 * Opens links in a Custom Tab whose toolbar uses Beacon's primary color. The intent is built once
 * at construction, so the toolbar keeps the primaryColor of that moment and later changes to it
 * are not seen.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

internal class ExternalLinkOpener(
    private val context: Context,
    private val beaconColors: BeaconColors
) {
    private var customTabsIntent: CustomTabsIntent = buildCustomTabsIntent()

    private fun buildCustomTabsIntent(): CustomTabsIntent {
        val customTabColorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(beaconColors.primaryColor)
            .build()

        val tabsIntent = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(customTabColorSchemeParams)
            .build()

        tabsIntent.intent.apply {
            // Needed because the context may not be an Activity; this assignment also replaces any
            // flags the intent already had.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Sends this app as the referrer on API 22 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                putExtra(
                    Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://${context.packageName}")
                )
            }
        }

        return tabsIntent
    }

    fun openUrl(url: String) = customTabsIntent.launchUrl(context, Uri.parse(url))
}
