package app.platform

import android.os.Build

/**
 * What the running Android version offers, asked through ApiLevel.Instance.
 */
class ApiLevel private constructor() {

    companion object Instance {
        /** Below API 24 there is no areNotificationsEnabled() to ask. */
        fun isPermissionCheckSkipped(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.N

        /** FLAG_IMMUTABLE exists from API 23. */
        fun supportsImmutableFlags(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
}
