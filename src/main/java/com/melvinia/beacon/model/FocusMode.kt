package com.melvinia.beacon.model

import com.squareup.moshi.Json

/** Which tab the home screen opens on. */
enum class FocusMode {
    @Json(name = "neutral") NEUTRAL,
    @Json(name = "self-service") SELF_SERVICE,
    @Json(name = "ask-first") ASK_FIRST
}
