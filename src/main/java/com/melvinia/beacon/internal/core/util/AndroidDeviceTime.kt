package com.melvinia.beacon.internal.core.util

import ey.g_2

internal class AndroidDeviceTime : DeviceTime {
    /**
     * Each read calls g_2.Z() again, so the value is never cached.
     */
    override val now: g_2
        get() = g_2.Z()
}
