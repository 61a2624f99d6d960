/*
 * Results of RealtimeEventParser: one subclass per handled channel event, plus the wrapper types
 * its user-bearing events are read into.
 */
package com.melvinia.beacon.internal.data.realtime

import app.chat.state.ChatState
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal sealed class RealtimeEventData {
    data class AddMessage(val eventId: String, val chatId: String) : RealtimeEventData()
    data class UpdateMessage(val eventId: String, val chatId: String) : RealtimeEventData()
    object InactivityCustomer : RealtimeEventData()
    data class AgentJoined(val agent: UserApi) : RealtimeEventData()
    /**
     * reason is AGENT_END_CHAT when the payload names no known end type.
     */
    data class EndChat(val chatId: String, val reason: ChatState.ChatEndType) : RealtimeEventData()
    data class AgentLeft(val chatId: String) : RealtimeEventData()
    data class AgentTyping(val isNote: Boolean) : RealtimeEventData()
    data class AgentTypingStopped(val isNote: Boolean) : RealtimeEventData()
    /**
     * Keeps the raw event name and data of anything not handled above.
     */
    data class Other(val eventName: String, val data: String) : RealtimeEventData()
}

/**
 * The body of a client typing event, and of agent.joined: the user it is about.
 */
internal data class RealTimeEventWithUserApiWrapper(val data: RealTimeEventUserWrapper)

/**
 * The Kotlin default for isNote is false.
 */
internal data class RealTimeEventUserWrapper(val user: UserApi, val isNote: Boolean = false)
