package com.melvinia.beacon.internal.data.realtime.pusher

import com.pusher.client.Pusher
import com.pusher.client.PusherOptions

/**
 * Where the realtime service is: its app key, host and WebSocket port.
 */
internal data class PusherSettings(
    val appKey: String,
    val host: String,
    val port: Int,
    val useTls: Boolean = true
) {
    fun createPusher(authorizer: PusherAuthorizer): Pusher = Pusher(
        appKey,
        PusherOptions()
            .setHost(host)
            .setWsPort(port)
            .setWssPort(port)
            .setUseTLS(useTls)
            .setChannelAuthorizer(authorizer)
    )
}
