package com.melvinia.beacon.internal.data.remote.chat

import com.squareup.moshi.Json

/**
 * One channel's answer to a realtime auth request.
 */
data class RealtimeChannelApi(val status: Int, val data: RealtimeChannelDataApi)

/**
 * What the realtime client sends to subscribe to a private or presence channel.
 */
data class RealtimeChannelDataApi(
    val auth: String,
    @Json(name = "channel_data") val channelData: String? = null
)
