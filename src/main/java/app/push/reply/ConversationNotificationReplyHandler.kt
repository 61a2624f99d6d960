/*
 * Handles a broadcast that carries an inline reply to a conversation notification. onReceive
 * starts Koin and, for the matching action, passes the intent to handleConversationReply. That
 * method needs both a conversation id and reply text before it launches a coroutine on
 * GlobalScope. The coroutine calls SendReplyUseCase on ioContext with an empty list as the third
 * argument. Only a SendReplyResult.Success makes replyNotifier run on uiContext; other results end
 * quietly, and thrown exceptions are logged by the nested handler.
 */
package app.push.reply

import android.content.Context
import android.content.Intent
import beacon.conversation.usecase.SendReplyUseCase
import beacon.koin.BeaconKoinComponent
import beacon.koin.BeaconKoinModules
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import logging.AppLogger
import notification.ConversationReplyNotifier
import org.koin.core.component.inject
import replyform.SendReplyResult
import view.extensions.getRemoteInputCharSequence

/**
 * Both contexts default to the main and IO dispatchers and can be replaced, for example by test
 * dispatchers, to control where the send and the callback run.
 */
internal class ConversationNotificationReplyHandler(
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconKoinComponent {

    private val sendReplyUseCaseLazy = inject<SendReplyUseCase>()

    private val replyNotifierLazy = inject<ConversationReplyNotifier>()

    /**
     * Keyed by the CoroutineExceptionHandler companion, so it fills the exception-handler slot of
     * the scope's context and logs failures that escape the launched coroutine.
     */
    private val exceptionHandler = ConversationReplyExceptionHandler(CoroutineExceptionHandler)
    private val coroutineScope = GlobalScope + exceptionHandler

    private val replyNotifier: ConversationReplyNotifier
        get() = replyNotifierLazy.value

    private val sendReplyUseCase: SendReplyUseCase
        get() = sendReplyUseCaseLazy.value

    private fun handleConversationReply(intent: Intent) {
        // Falls back to 0 when the intent has no notification id extra.
        val notificationId = intent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 0)
        // Without a conversation id, the method returns before reading the reply text, and nothing
        // is sent.
        val conversationId =
            intent.getStringExtra("com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID") ?: return
        val reply = intent.getRemoteInputCharSequence("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY")?.toString() ?: return
        // The use case runs on ioContext, then onReplySent runs on uiContext only if the reply
        // was sent.
        coroutineScope.launch(uiContext) {
            val result = withContext(ioContext) {
                sendReplyUseCase(conversationId, reply, emptyList())
            }
            // Any result other than Success leaves the notification unchanged, and no failure is
            // reported from here.
            if (result is SendReplyResult.Success) {
                replyNotifier.onReplySent(notificationId, conversationId, reply)
            }
        }
    }

    private fun isReplyAction(action: String?): Boolean {
        return "com.melvinia.beacon.ui.ACTION_REPLY" == action
    }

    fun onReceive(context: Context, intent: Intent) {
        // Must run before handleConversationReply so the injected lazies can resolve.
        BeaconKoinModules.start(context)
        if (isReplyAction(intent.action)) {
            handleConversationReply(intent)
        }
    }

    /**
     * Shares isReplyAction with onReceive, so both check the same action string.
     */
    fun matchesAction(action: String?): Boolean {
        return isReplyAction(action)
    }

    private class ConversationReplyExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLogger.e(exception, "ConversationNotificationReplyHandler CoroutineExceptionHandler caught $exception")
        }
    }
}
