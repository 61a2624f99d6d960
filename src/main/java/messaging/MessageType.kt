package messaging

/**
 * Whether a push carries only data or a notification to show, by the name senders give it.
 */
enum class MessageType(val value: String) {
    Data("data"),
    Notification("notification"),
}
