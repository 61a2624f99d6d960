package com.melvinia.beacon.internal.core.util

import time.Timestamp

internal class AndroidDeviceTime : DeviceTime {
    /**
     * Each read calls Timestamp.now() again, so the value is never cached.
     */
    override val now: Timestamp
        get() = Timestamp.now()
}
