package com.melvinia.beacon.internal.data.extensions

import android.text.format.DateUtils
import java.time.Instant

/** An ISO-8601 instant relative to now ("5 minutes ago"); [justNow] within the last minute. */
internal fun String.relativeTime(justNow: String): String {
    val time = Instant.parse(this).toEpochMilli()
    val now = System.currentTimeMillis()
    return if (now - time < DateUtils.MINUTE_IN_MILLIS) {
        justNow
    } else {
        DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString()
    }
}
