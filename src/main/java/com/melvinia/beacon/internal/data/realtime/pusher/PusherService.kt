/*
 * Manages a Pusher realtime connection for chat. After connect(), the connection listener reacts
 * to CONNECTED by loading the chat from cache on a background IO scope, storing its presence and
 * private channel names, and subscribing to each channel with the event names it listens for.
 * Those stored names are later used by isPresenceChannelsReady and sendUserTyping, so both depend
 * on a prior successful subscribe. Auth error flags on the authorizer and both listeners decide
 * whether refreshConnectionIfNeeded re-subscribes or reconnects; disconnect() clears the names and
 * those flags.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import domain.LoadMode
import app.chat.data.ChatRepository
import com.melvinia.beacon.internal.data.realtime.EventType
import com.melvinia.beacon.internal.data.realtime.RealTimeEventUserWrapper
import com.melvinia.beacon.internal.data.realtime.RealTimeEventWithUserApiWrapper
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.pusher.client.Pusher
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.squareup.moshi.JsonAdapter
import json.JsonParser
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.AppLogger
import app.common.Throttler

internal class PusherService(
    private val chatRepository: ChatRepository,
    private val presenceListener: PusherPresenceChannelEventListener,
    private val privateListener: PusherPrivateChannelEventListener,
    private val pusherAuthorizer: PusherAuthorizer,
    private val pusher: Pusher,
    parser: JsonParser,
    ioContext: CoroutineContext = Dispatchers.IO,
    job: Job = SupervisorJob(),
    private val triggerThrottler: Throttler = Throttler(100)
) {

    private val realTimeUserParser: JsonAdapter<RealTimeEventWithUserApiWrapper> =
        parser.adapter(RealTimeEventWithUserApiWrapper::class.java)

    /**
     * Failures in background coroutines are logged here instead of propagating to the default
     * handler.
     */
    private val logExceptionHandler = CoroutineExceptionHandler { _, t ->
        AppLogger.error(t, "PusherService CoroutineExceptionHandler Caught $t")
    }

    /**
     * With the default SupervisorJob, one failed launch does not cancel the scope, so later
     * subscribe attempts can still run.
     */
    private val backgroundScope: CoroutineScope =
        CoroutineScope(ioContext + logExceptionHandler + job)
    /**
     * An empty string means no channel is known yet; isPresenceChannelsReady relies on this.
     */
    internal var presenceChannelName: String = ""
    private var privateChannelName: String = ""

    private fun isConnected(): Boolean {
        return pusher.connection.state == ConnectionState.CONNECTED
    }

    private fun onConnected() {
        AppLogger.info("Pusher Connected. Next: authenticate and subscribe to private and presence channels")
        requestAuthTokensAndSubscribe()
    }

    /**
     * Runs on the background scope, so the names are assigned asynchronously after the call
     * returns. If the cached chat is null, nothing is stored or subscribed.
     */
    private fun requestAuthTokensAndSubscribe() {
        backgroundScope.launch {
            chatRepository.getChat(LoadMode.CACHE)?.let {
                presenceChannelName = it.pusherPresence
                privateChannelName = it.pusherPrivate

                subscribeToPresenceChannel(presenceChannelName)
                subscribeToPrivateChannel(privateChannelName)
            }
        }
    }

    /**
     * These event names are bound on the private channel, while the presence channel gets the
     * typing and agent events below.
     */
    private val privateChatEvents: Array<String> = arrayOf(
        EventType.MESSAGE_ADDED.toString(),
        EventType.MESSAGE_UPDATED.toString(),
        EventType.EVENT_ADDED.toString(),
        EventType.CHAT_ENDED.toString(),
        EventType.CUSTOMER_INACTIVE.toString()
    )

    private val presenceChatEvents: Array<String> = arrayOf(
        EventType.AGENT_JOINED.toString(),
        EventType.USER_TYPING.toString(),
        EventType.USER_STOPPED_TYPING.toString()
    )

    /**
     * ConnectionState.ALL makes the listener see every transition, and CONNECTED is what starts
     * authentication and subscription.
     */
    fun connect() {
        pusher.connect(connectionEventListener, ConnectionState.ALL)
    }

    /**
     * The names and auth flags are reset so that a later connect starts without stale channels or
     * errors.
     */
    fun disconnect() {
        pusher.disconnect()
        presenceChannelName = ""
        privateChannelName = ""
        resetAuthAndListenerErrors()
    }

    private fun resetAuthAndListenerErrors() {
        pusherAuthorizer.resetAuthErrorFlags()
        presenceListener.authError = false
        privateListener.authError = false
    }

    /**
     * The null check comes before isSubscribed because getPresenceChannel returns null for a
     * channel the client has not subscribed to.
     */
    fun isPresenceChannelsReady() = presenceChannelName.isNotEmpty() &&
            pusher.getPresenceChannel(presenceChannelName) != null &&
            pusher.getPresenceChannel(presenceChannelName).isSubscribed &&
            isConnected()

    /**
     * Subscribes only when the client has no channel under this name, so repeated CONNECTED events
     * do not subscribe twice; an existing channel is only logged.
     */
    private fun subscribeToPresenceChannel(channelName: String) {
        val presenceChannel = pusher.getPresenceChannel(channelName)

        if (presenceChannel == null) {
            pusher.subscribePresence(channelName, presenceListener, *presenceChatEvents)
        } else {
            AppLogger.debug("presenceChannel $channelName isSubscribed? ${presenceChannel.isSubscribed}")
        }
    }

    private fun subscribeToPrivateChannel(channelName: String) {
        val privateChannel = pusher.getPrivateChannel(channelName)

        if (privateChannel == null) {
            pusher.subscribePrivate(channelName, privateListener, *privateChatEvents)
        } else {
            AppLogger.debug("privateChannel $channelName isSubscribed? ${privateChannel.isSubscribed}")
        }
    }

    /**
     * Acts only if any of the three auth error flags is set. When connected it re-subscribes
     * directly; otherwise connect() leads to onConnected, which re-subscribes. The flags are not
     * cleared here.
     */
    internal fun refreshConnectionIfNeeded() {
        if (pusherAuthorizer.hasAuthErrorOccurred() || presenceListener.authError || privateListener.authError) {
            AppLogger.debug("Re-Auth Pusher due to auth error")
            if (isConnected()) {
                requestAuthTokensAndSubscribe()
            } else {
                connect()
            }
        }
    }

    /**
     * The trigger runs through triggerThrottler, which defaults to an interval of 100. The event
     * name comes from isTyping, and the customer is wrapped twice and serialized with the Moshi
     * adapter as the payload.
     */
    fun sendUserTyping(customer: UserApi, isTyping: Boolean) {
        triggerThrottler.runIfIntervalElapsed {
            val presenceChannel = pusher.getPresenceChannel(presenceChannelName)

            presenceChannel.trigger(
                if (isTyping) EventType.USER_TYPING.eventName else EventType.USER_STOPPED_TYPING.eventName,
                realTimeUserParser.toJson(
                    RealTimeEventWithUserApiWrapper(
                        RealTimeEventUserWrapper(
                            customer
                        )
                    )
                )
            )
        }
    }

    /**
     * Of all state changes, only CONNECTED causes any action; the other states are only logged.
     */
    private val connectionEventListener = object : ConnectionEventListener {

        override fun onConnectionStateChange(connectionStateChange: ConnectionStateChange) {
            AppLogger.debug("State changed to ${connectionStateChange.currentState} from ${connectionStateChange.previousState}")
            when (connectionStateChange.currentState) {
                ConnectionState.CONNECTED -> {
                    onConnected()
                }
                ConnectionState.DISCONNECTED -> {
                    AppLogger.debug("Pusher Disconnected")
                }
                else -> {
                    AppLogger.debug("Pusher IN_FLIGHT")
                }
            }
        }

        // Connection errors are only logged, with no retry from this listener.
        override fun onError(
            message: String?,
            code: String?,
            e: Exception?
        ) {
            AppLogger.warn("There was a problem connecting! $code : $message ${e ?: ""}")
        }
    }

}
