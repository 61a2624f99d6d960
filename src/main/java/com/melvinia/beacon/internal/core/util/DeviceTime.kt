package com.melvinia.beacon.internal.core.util

import time.Timestamp

/**
 * Callers read the current time through this interface instead of calling Timestamp.now() directly.
 */
internal interface DeviceTime {
    /**
     * Returns an [Timestamp] that represents the current date time in the device
     */
    val now: Timestamp
}
