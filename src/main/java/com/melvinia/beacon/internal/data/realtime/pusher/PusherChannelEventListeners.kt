/*
 * Two channel listeners, presence and private, that forward every event's name and raw data to
 * RealtimeEventHandler and keep an authError flag, set on authentication failure and cleared on
 * subscription success.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import logging.AppLogger

/**
 * Hands the presence channel's events to the handler; authError is set when subscribing was
 * refused, so PusherService can subscribe again.
 */
internal class PusherPresenceChannelEventListener(
    private val handler: RealtimeEventHandler
) : PresenceChannelEventListener {
    /**
     * Volatile so a value written in a callback is seen by readers on other threads.
     */
    @Volatile
    var authError: Boolean = false

    /**
     * The name and JSON data go on as received.
     */
    override fun onEvent(event: PusherEvent) = handler.handle(event.eventName, event.data)

    override fun onSubscriptionSucceeded(channelName: String) {
        authError = false
        AppLogger.debug("Subscribed to $channelName")
    }

    /**
     * The exception is ignored; only the message is logged.
     */
    override fun onAuthenticationFailure(message: String?, e: Exception?) {
        authError = true
        AppLogger.warn("Presence channel auth failed: $message")
    }

    /**
     * Membership changes on the presence channel are ignored.
     */
    override fun onUsersInformationReceived(channelName: String, users: Set<User>) = Unit

    override fun userSubscribed(channelName: String, user: User) = Unit

    override fun userUnsubscribed(channelName: String, user: User) = Unit
}

/**
 * Same forwarding and authError handling as the presence listener, without the membership
 * callbacks.
 */
internal class PusherPrivateChannelEventListener(
    private val handler: RealtimeEventHandler
) : PrivateChannelEventListener {
    @Volatile
    var authError: Boolean = false

    override fun onEvent(event: PusherEvent) = handler.handle(event.eventName, event.data)

    override fun onSubscriptionSucceeded(channelName: String) {
        authError = false
        AppLogger.debug("Subscribed to $channelName")
    }

    override fun onAuthenticationFailure(message: String?, e: Exception?) {
        authError = true
        AppLogger.warn("Private channel auth failed: $message")
    }
}
