/*
 * Each object gives a minimum API level, and check compares it with the running device's SDK_INT.
 */
package util

import android.os.Build

internal sealed class DeviceSdk(private val minSdk: Int) {

    fun check(): Boolean = Build.VERSION.SDK_INT >= minSdk

    /**
     * ConnectivityManager.activeNetwork and getNetworkCapabilities.
     */
    object SupportsActiveNetwork : DeviceSdk(Build.VERSION_CODES.M)
}
