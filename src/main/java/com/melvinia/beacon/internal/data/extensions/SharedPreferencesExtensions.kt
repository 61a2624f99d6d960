package com.melvinia.beacon.internal.data.extensions

import android.content.SharedPreferences

/**
 * The stored string, or [default] when none is stored.
 */
fun SharedPreferences.getStringOrEmpty(key: String, default: String = ""): String =
    getString(key, default) ?: default
