/*
 * Starts the periodic message-count checks, whose per-check callback refreshes the Pusher
 * connection if needed, then connects Pusher; stop disconnects Pusher first, then halts the
 * checks.
 */
package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.internal.data.realtime.pusher.PusherService

internal class ChatEventSynchronizerService(
    private val messageCountChecker: MessageCountChecker,
    private val pusherService: PusherService
) {

    fun start() {
        messageCountChecker.start {
            pusherService.refreshConnectionIfNeeded()
        }

        pusherService.connect()
    }

    fun stop() {
        pusherService.disconnect()
        messageCountChecker.stop()
    }
}
