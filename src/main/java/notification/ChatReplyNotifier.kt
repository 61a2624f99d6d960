package notification

/**
 * Told when a reply typed into a chat notification has been sent, so the notification can show it.
 */
internal interface ChatReplyNotifier {
    fun onReplySent(notificationId: Int, reply: String)
}
