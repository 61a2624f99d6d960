package usecase

import app.push.ConversationNotifier
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Clears the notifications shown for one conversation, without waiting for it.
 */
internal class ClearConversationNotificationUseCase(
    private val conversationNotifier: ConversationNotifier,
    private val ioContext: CoroutineContext = Dispatchers.IO
) {
    operator fun invoke(conversationId: String) {
        GlobalScope.launch(ioContext) { conversationNotifier.clearConversation(conversationId) }
    }
}
