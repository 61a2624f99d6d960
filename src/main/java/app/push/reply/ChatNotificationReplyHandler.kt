/*
 * Handles a broadcast that carries an inline reply to a chat notification. onReceive starts the
 * Koin modules, checks the action and passes matching intents to handleChatReply. That method
 * reads the notification id and the reply text, then launches a coroutine on GlobalScope with a
 * logging exception handler. The coroutine sends the reply on ioContext and, if the send reports
 * true, tells replyNotifier on uiContext.
 */
package app.push.reply

import android.content.Context
import android.content.Intent
import app.chat.usecase.SendChatMessageUseCase
import beacon.koin.BeaconKoinComponent
import beacon.koin.BeaconKoinModules
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import logging.AppLogger
import notification.ChatReplyNotifier
import org.koin.core.component.inject
import view.extensions.getRemoteInputCharSequence

internal class ChatNotificationReplyHandler(
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconKoinComponent {

    /**
     * Resolved on the first read of replyNotifier or sendChatMessageUseCase, which happens inside
     * the coroutine, after onReceive has started the Koin modules.
     */
    private val sendChatMessageUseCaseLazy = inject<SendChatMessageUseCase>()

    private val replyNotifierLazy = inject<ChatReplyNotifier>()

    /**
     * The CoroutineExceptionHandler companion is the key, so this element fills the scope's
     * exception-handler slot and logs anything thrown by the send or the notifier instead of
     * leaving it uncaught.
     */
    private val exceptionHandler = ChatReplyExceptionHandler(CoroutineExceptionHandler)
    private val coroutineScope = GlobalScope + exceptionHandler

    private val replyNotifier: ChatReplyNotifier
        get() = replyNotifierLazy.value

    private val sendChatMessageUseCase: SendChatMessageUseCase
        get() = sendChatMessageUseCaseLazy.value

    private fun handleChatReply(intent: Intent) {
        // When the intent has no notification id extra, this is 0, and that 0 is passed on to
        // onReplySent.
        val notificationId = intent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 0)
        // If there is no remote-input text, the method returns here, so no coroutine is launched
        // and nothing is sent.
        val reply = intent.getRemoteInputCharSequence("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY")?.toString() ?: return
        // The send runs on ioContext, then onReplySent runs on uiContext only if the message was
        // sent.
        coroutineScope.launch(uiContext) {
            val sent = withContext(ioContext) {
                sendChatMessageUseCase.sendMessage(reply, ChatEventStatus.TO_UPLOAD)
            }
            if (sent) {
                replyNotifier.onReplySent(notificationId, reply)
            }
        }
    }

    private fun isChatReplyAction(action: String?): Boolean {
        return "com.melvinia.beacon.ui.ACTION_CHAT_REPLY" == action
    }

    fun onReceive(context: Context, intent: Intent) {
        BeaconKoinModules.start(context)
        if (isChatReplyAction(intent.action)) {
            handleChatReply(intent)
        }
    }

    /**
     * Uses the same action constant as onReceive, so a caller can test an action without starting
     * Koin or reading the intent.
     */
    fun matchesAction(action: String?): Boolean {
        return isChatReplyAction(action)
    }

    private class ChatReplyExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLogger.e(exception, "ChatNotificationReplyHandler CoroutineExceptionHandler caught: $exception")
        }
    }
}
