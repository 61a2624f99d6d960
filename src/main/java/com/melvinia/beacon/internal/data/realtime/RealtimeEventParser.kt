/*
 * Maps a channel event name and its JSON data to a RealtimeEventData: message, event and chat-end
 * payloads are read as ChatEventRef, typing and agent-joined payloads as a user wrapper, and any
 * exception on the way yields null.
 */
package com.melvinia.beacon.internal.data.realtime

import app.chat.state.ChatState
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import json.JsonParser

/**
 * Turns a channel event into [RealtimeEventData]. Null when the data can't be read; typing from
 * anyone but an agent, and events of other kinds, become [RealtimeEventData.Other].
 */
internal class RealtimeEventParser(parser: JsonParser) {

    /**
     * Common shape of the message, event and chat-end payloads; only chatId is required.
     */
    data class ChatEventRef(val chatId: String, val eventId: String? = null, val type: String? = null, val reason: String? = null)

    private val refAdapter = parser.adapter(ChatEventRef::class.java)
    private val userAdapter = parser.adapter(RealTimeEventWithUserApiWrapper::class.java)

    /**
     * Every !! below throws inside this try, so unreadable JSON or a missing eventId gives null;
     * for example, message.added whose data holds chatId c1 but no eventId returns null.
     */
    fun parse(name: String, data: String): RealtimeEventData? = try {
        when (name) {
            EventType.MESSAGE_ADDED.eventName -> ref(data).let { RealtimeEventData.AddMessage(it.eventId!!, it.chatId) }
            EventType.MESSAGE_UPDATED.eventName -> ref(data).let { RealtimeEventData.UpdateMessage(it.eventId!!, it.chatId) }
            EventType.EVENT_ADDED.eventName -> ref(data).let {
                if (it.type == AGENT_LEFT) RealtimeEventData.AgentLeft(it.chatId) else RealtimeEventData.Other(name, data)
            }
            // Matched by exact enum name; a null or unknown reason falls back to AGENT_END_CHAT.
            EventType.CHAT_ENDED.eventName -> ref(data).let { ended ->
                val reason = ChatState.ChatEndType.values().find { it.name == ended.reason }
                RealtimeEventData.EndChat(ended.chatId, reason ?: ChatState.ChatEndType.AGENT_END_CHAT)
            }
            // The data is never read, so even unreadable data yields InactivityCustomer.
            EventType.CUSTOMER_INACTIVE.eventName -> RealtimeEventData.InactivityCustomer
            // Unlike the typing events, the user's type is not checked here.
            EventType.AGENT_JOINED.eventName -> RealtimeEventData.AgentJoined(user(data).user)
            EventType.USER_TYPING.eventName -> user(data).let {
                if (it.user.type == AuthorType.agent) RealtimeEventData.AgentTyping(it.isNote) else RealtimeEventData.Other(name, data)
            }
            EventType.USER_STOPPED_TYPING.eventName -> user(data).let {
                if (it.user.type == AuthorType.agent) RealtimeEventData.AgentTypingStopped(it.isNote) else RealtimeEventData.Other(name, data)
            }
            else -> RealtimeEventData.Other(name, data)
        }
    } catch (e: Exception) {
        null
    }

    private fun ref(data: String) = refAdapter.fromJson(data)!!

    private fun user(data: String) = userAdapter.fromJson(data)!!.data

    private companion object {
        const val AGENT_LEFT = "agent-left"
    }
}
