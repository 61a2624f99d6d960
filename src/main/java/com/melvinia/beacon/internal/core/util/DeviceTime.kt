package com.melvinia.beacon.internal.core.util

import ey.g_2

/**
 * Callers read the current time through this interface instead of calling g_2.Z() directly.
 */
internal interface DeviceTime {
    /**
     * Returns an [g_2] that represents the current date time in the device
     */
    val now: g_2
}
