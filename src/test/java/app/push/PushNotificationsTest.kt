/*
 * Feeds data-only messages straight into the messaging service under Robolectric. It checks the
 * notifications the service posts, their reply and mark-as-read actions, the screens their taps
 * open, and the registration of tokens and conversation subscriptions, all against a stub server.
 * JUnit creates a new instance per test, so each test gets its own server, Koin graph and seeded
 * datastore, and the server is stopped afterwards. Notifications are found by the hash code of
 * their chat or conversation id, and replies travel through the same broadcast intent the system
 * would send.
 */
package app.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import api.remote.ApiClient
import app.chat.usecase.CreateChatUseCase
import app.chat.usecase.SendChatMessageUseCase
import androidx.core.app.NotificationCompat
import androidx.lifecycle.ProcessLifecycleOwner
import android.app.RemoteInput
import app.push.fcm.BeaconMessagingService
import beacon.koin.BeaconKoinModules
import com.google.firebase.messaging.RemoteMessage
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivityForegroundStatusMonitor
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import datastore.BeaconDatastore
import domain.FormFieldValues
import com.melvinia.beacon.model.BeaconUser
import examples.ScreenRunner
import kotlinx.coroutines.runBlocking
import lifecycle.Beacon
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.BeaconStubServer

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val server = ScreenRunner.startServer(BeaconStubServer("beacon-1"))
    private val koin = BeaconKoinModules.start(context)
    private val datastore = koin.get<BeaconDatastore>().apply {
        setBeaconId("beacon-1")
        saveEmail("ann@example.com")
    }
    /**
     * Shadow of the system NotificationManager, used to read back what the service posted.
     */
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    /**
     * Property initializers run top to bottom, so the server, the Koin graph and the seeded
     * datastore already exist when the service is created here.
     */
    private val service = Robolectric.setupService(BeaconMessagingService::class.java)
    private val reports = mutableListOf<String>()

    init {
        // Collects every error the library reports, so the refused-push test can count and inspect
        // them.
        Beacon.instance.services.settings.errorReporter = Beacon.ErrorReporter { reports += it }
    }

    @After
    fun stop() = server.stop()

    /**
     * Builds a RemoteMessage carrying only the given data pairs and calls onMessageReceived
     * directly, without going through Firebase delivery.
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("beacon").apply { data.forEach { addData(it.first, it.second) } }.build())

    /**
     * A chat agent-reply push; the event id, title and agent name are fixed, so the chat id and
     * body are the only variables.
     */
    private fun chatPush(chatId: String, body: String) = push(
        "twi_action" to "BEACON_CHAT_AGENT_REPLY", "chatId" to chatId, "eventId" to "e1",
        "twi_title" to "Mia replied", "twi_body" to body, "agentDisplayName" to "Mia",
    )

    /**
     * A conversation-reply push carries no title or sender name, so the first test expects "New
     * reply" and "Support" to be filled in.
     */
    private fun conversationPush(conversationId: String, body: String) = push(
        "twi_action" to "BEACON_CONVERSATION_REPLY", "conversationId" to conversationId, "twi_body" to body,
    )

    /**
     * Looks a notification up by the id string's hashCode, so each chat or conversation has one
     * slot; repeated pushes for it land in the same notification.
     */
    private fun shown(id: String) = notifications.getNotification(id.hashCode())

    /**
     * The !! throws if the notification has no MessagingStyle, which makes a plain notification
     * fail the test here.
     */
    private fun style(notification: Notification) =
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)!!

    /**
     * Formats each message as "sender: text"; a message without a person comes out as "null:
     * text".
     */
    private fun messages(notification: Notification) = style(notification).messages.map { "${it.person?.name}: ${it.text}" }

    /** Types [text] into the notification's reply action and sends it, as the system does. */
    private fun reply(notification: Notification, text: String) {
        // The reply action is the first action with remote inputs; "Mark as read" has none.
        val action = notification.actions.first { it.remoteInputs != null }
        // Copies the intent held by the action's PendingIntent so the typed text can be attached
        // without changing the original.
        val intent = Intent(shadowOf(action.actionIntent).savedIntent)
        RemoteInput.addResultsToIntent(action.remoteInputs, intent, Bundle().apply { putCharSequence(action.remoteInputs[0].resultKey, text) })
        // Sent as a broadcast, so it reaches whatever receiver the reply PendingIntent targets.
        context.sendBroadcast(intent)
    }

    @Test
    fun chatAndConversationPushesPostNotifications() {
        // The HTML tags in the body are stripped before display, as the "Mia: Hello there"
        // assertion below shows.
        chatPush("chat-1", "<b>Hello</b> there")
        conversationPush("c9", "We shipped it")

        val chat = shown("chat-1")
        assertEquals("Mia replied", style(chat).conversationTitle.toString())
        assertEquals("beacon_chat", chat.channelId)
        assertEquals(listOf("Mia: Hello there"), messages(chat))
        assertEquals(listOf("Reply", "Mark as read"), chat.actions.map { it.title.toString() })
        // The shadow exposes the intent stored in the content PendingIntent, whose component must
        // be ChatActivity.
        assertEquals(ChatActivity::class.java.name, shadowOf(chat.contentIntent).savedIntent.component!!.className)

        val conversation = shown("c9")
        // Without a title in the push, the conversation notification uses "New reply" and shows
        // the sender as "Support".
        assertEquals("New reply", style(conversation).conversationTitle.toString())
        assertEquals("beacon_conversations", conversation.channelId)
        assertEquals(listOf("Support: We shipped it"), messages(conversation))
        assertEquals(listOf("Reply", "Mark as read"), conversation.actions.map { it.title.toString() })
    }

    @Test
    fun chatReplyIsSentToTheChatAndShown() {
        // Loads the config, sends the subject message and starts a chat on the stub server, which
        // assigns the chat id; the server then holds exactly one chat, so single() reads that id
        // back.
        val chatId = runBlocking {
            datastore.saveConfig(koin.get<ApiClient>().getBeaconConfig())
            koin.get<SendChatMessageUseCase>().sendMessage("My order is late", ChatEventStatus.SUBJECT)
            koin.get<CreateChatUseCase>().start(false)
            server.chat.chats.keys.single()
        }
        chatPush(chatId, "Let me check")

        reply(shown(chatId), "Thanks")
        // The reply is sent asynchronously, so this polls until the notification has grown from
        // the agent's message to two messages.
        ScreenRunner.waitUntil { messages(shown(chatId)).size == 2 }
        assertEquals("You: Thanks", messages(shown(chatId)).last())
        // The server stores the subject message and then the reply as events of that one chat, in
        // that order.
        assertEquals(listOf("My order is late", "Thanks"), server.chat.eventsOf(server.chat.chats.getValue(chatId)).map { it["body"] })
    }

    @Test
    fun conversationRepliesGoToTheirOwnConversation() {
        val api = koin.get<ApiClient>()
        datastore.setUser(BeaconUser(email = "ann@example.com", name = "Ann"))
        // Two conversations are created on the stub server; destructuring names the Refund one
        // older and the Invoice one newer.
        val (older, newer) = runBlocking {
            datastore.saveConfig(api.getBeaconConfig())
            listOf("Refund", "Invoice").map { api.createConversation(FormFieldValues(subject = it, message = it), emptyList(), emptyList(), emptyMap()) }
        }
        // Both pushes are posted before replying, so the reply has to reach the conversation of
        // the notification it came from rather than the latest one.
        conversationPush(older, "About your refund")
        conversationPush(newer, "About your invoice")

        reply(shown(older), "Thanks!")
        ScreenRunner.waitUntil { messages(shown(older)).size == 2 }
        // Only the text after the sender is compared, so the name shown for the customer is left
        // open.
        assertEquals("Thanks!", messages(shown(older)).last().substringAfter(": "))
        // The server lists threads newest first, so the reply comes before the opening "Refund"
        // message, while the other conversation keeps only its own.
        assertEquals(listOf("Thanks!", "Refund"), threads(older))
        assertEquals(listOf("Invoice"), threads(newer))
        // The customer is identified, so the conversation replied to is subscribed to.
        assertEquals(listOf(older), server.subscriptions.map { it.first })
    }

    @Suppress("UNCHECKED_CAST")
    private fun threads(id: String) = (server.conversations.getValue(id)["threads"] as List<Map<String, Any?>>).map { it["body"] }

    @Test
    fun pushMissingARequiredFieldIsRefused() {
        // The first push lacks chatId and the second has an action the service does not handle;
        // neither posts a notification, and only the first produces a report, whose text names the
        // missing field.
        push("twi_action" to "BEACON_CHAT_AGENT_REPLY", "eventId" to "e1", "twi_body" to "Hi")
        push("twi_action" to "SOMEONE_ELSES_PUSH")

        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(1, reports.size)
        assertTrue(reports.single(), reports.single().contains("chatId"))
    }

    @Test
    fun eachNotificationTapOpensItsOwnScreen() {
        conversationPush("c1004", "Glaze crawling")
        conversationPush("c1006", "Broken kiln shelf")
        chatPush("chat-1", "Hi")

        // The notifications are tapped in a different order from posting, to show each content
        // intent stays tied to its own id.
        for ((id, screen) in listOf("c1006" to ConversationActivity::class, "chat-1" to ChatActivity::class, "c1004" to ConversationActivity::class)) {
            shown(id).contentIntent.send()
            val opened = shadowOf(context).nextStartedActivity
            assertEquals(screen.java.name, opened.component!!.className)
            // Conversation screens receive their id in the conversation_id extra; for the chat
            // screen, takeIf yields null, so that extra must be absent.
            assertEquals(id.takeIf { screen == ConversationActivity::class }, opened.getStringExtra("conversation_id"))
        }
    }

    @Test
    fun newMessagesMergeAndMarkAsReadClears() {
        chatPush("chat-1", "First")
        // A second push for the same chat adds a message to the existing notification instead of
        // replacing it.
        chatPush("chat-1", "Second")
        assertEquals(listOf("Mia: First", "Mia: Second"), messages(shown("chat-1")))

        // actions[1] is "Mark as read", following the action order asserted in the first test.
        shown("chat-1").actions[1].actionIntent.send()
        ScreenRunner.waitUntil { notifications.allNotifications.isEmpty() }

        // While the chat screen is in the foreground its pushes post nothing.
        koin.get<ChatActivityForegroundStatusMonitor>().onResume(ProcessLifecycleOwner.get())
        chatPush("chat-1", "Third")
        // Mark as read already removed the earlier notification, and this push posts none, so
        // nothing is found for chat-1.
        assertNull(shown("chat-1"))
    }

    @Test
    fun newTokenIsRegisteredAndConversationSubscribed() = runBlocking {
        // Registers the token on the stub server under the datastore's device id and records in
        // the datastore that registration happened.
        service.onNewToken("token-1")
        assertEquals(mapOf(datastore.deviceId to "token-1"), server.pushTokens)
        assertTrue(datastore.isTokenRegistered)

        val conversationId = koin.get<ApiClient>().createConversation(FormFieldValues(subject = "Refund"), emptyList(), emptyList(), emptyMap())
        val notifier = koin.get<ConversationNotifier>()
        // The server records the subscription as a conversation id paired with this device's id.
        notifier.subscribeToConvo(conversationId)
        assertEquals(listOf(conversationId to datastore.deviceId), server.subscriptions)

        // While push is suspended nothing is subscribed.
        context.getSharedPreferences("beacon_datastore", 0).edit().putBoolean("push_suspended", true).commit()
        // The flag was written with commit(), which is synchronous, so this call already sees it;
        // the subscription count staying at one shows the call did nothing.
        notifier.subscribeToConvo(conversationId)
        assertEquals(1, server.subscriptions.size)
    }
}
