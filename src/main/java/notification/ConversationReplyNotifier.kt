package notification

/**
 * Told when a reply typed into a conversation notification has been sent, so the notification can
 * show it.
 */
internal interface ConversationReplyNotifier {
    fun onReplySent(notificationId: Int, conversationId: String, reply: String)
}
