package com.melvinia.beacon.internal.data.remote.chat

/**
 * A chat as the server returns it. pusher holds the private channel, then the presence channel.
 * An empty closedAt means the chat is open.
 */
data class ChatEnvelopeApi(
    val id: String,
    val createdAt: String,
    val updatedAt: String?,
    val closedAt: String?,
    val agent: UserApi?,
    val customer: UserApi,
    val pusher: List<String>
)
