/*
 * Cancels one conversation's notification on a coroutine in GlobalScope on ioContext, which
 * defaults to Dispatchers.IO, so invoke returns at once.
 */
package usecase

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import notification.ConversationNotificationDisplayer

/**
 * Clears the notifications shown for one conversation, without waiting for it.
 */
internal class ClearConversationNotificationUseCase(
    private val conversationNotificationDisplayer: ConversationNotificationDisplayer,
    private val ioContext: CoroutineContext = Dispatchers.IO
) {
    operator fun invoke(conversationId: String) {
        // Because this is not tied to any caller's scope, the cancel still runs after the calling
        // screen goes away.
        GlobalScope.launch(ioContext) { conversationNotificationDisplayer.clearNotification(conversationId) }
    }
}
