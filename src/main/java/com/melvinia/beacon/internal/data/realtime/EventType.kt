package com.melvinia.beacon.internal.data.realtime

/**
 * The realtime events of a chat's channels, by their names on the wire. Typing events are client
 * events, which the realtime protocol names with the client- prefix.
 */
enum class EventType(val eventName: String) {
    MESSAGE_ADDED("message.added"),
    MESSAGE_UPDATED("message.updated"),
    EVENT_ADDED("event.added"),
    CHAT_ENDED("chat.ended"),
    CUSTOMER_INACTIVE("customer.inactive"),
    AGENT_JOINED("agent.joined"),
    USER_TYPING("client-user.typing"),
    USER_STOPPED_TYPING("client-user.stopped-typing");

    override fun toString(): String = eventName
}
