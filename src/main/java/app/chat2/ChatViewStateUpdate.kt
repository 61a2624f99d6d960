/*
 * Tags which kind of change produced a ChatViewState, stored by name.
 */
package app.chat2

internal enum class ChatViewStateUpdate {
    INITIAL,
    MESSAGE,
    CHAT_CREATION_UPDATE,
    AGENTS_LOADED,
    MISSING_EMAIL,
    ON_REMOTE,
    AWAITING_AGENT,
    AGENT_LEFT,
    AGENT_ASSIGNED,
    ENDED,
    RATE_CHAT
}
