package app.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import s.a_2
import s.d_2

internal class ExternalLinkOpener(
    private val context: Context,
    private val beaconColors: BeaconColors
) {
    /**
     * Built once at construction, so a later primaryColor change doesn't recolor opened tabs.
     */
    private var customTabsIntent: d_2 = buildCustomTabsIntent()

    private fun buildCustomTabsIntent(): d_2 {
        val customTabColorSchemeParams = a_2.a_3()
            .b(beaconColors.primaryColor)
            .a()

        val intentBuilder = d_2.a_2()
            .b(customTabColorSchemeParams)
            .a()

        intentBuilder.a.apply {
            // NEW_TASK is needed because context may not be an Activity. Assigning flags replaces
            // any set by the builder.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                putExtra(
                    Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://${context.packageName}")
                )
            }
        }

        return intentBuilder
    }

    fun openUrl(url: String) = customTabsIntent.a(context, Uri.parse(url))
}
