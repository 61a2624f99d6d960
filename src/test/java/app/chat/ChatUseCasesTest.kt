/*
 * Runs the chat use cases end to end against a ChatGraph and its own stub server: creating a chat
 * behind an email gate, sending text and a file with a retried upload, loading from cache, polling
 * for missed agent messages, and rating, ending and clearing a chat. Results are checked both
 * locally and in what the server recorded.
 */
package app.chat

import android.net.Uri
import android.os.Looper
import app.chat.state.ChatState.ChatEndType
import app.chat.state.ChatState.ChatStateUpdate
import app.chat.usecase.RateChatUseCase
import app.chat.usecase.RemoveChatDataUseCase
import app.chat.usecase.SendAttachmentUseCase
import app.chat.usecase.ChatValidateEmailUseCase
import app.chat.usecase.UserEndsChatUseCase
import chat.realtime.usecase.MessageCountCheckerUseCase
import app.chat.usecase.LoadChatUseCase.LoadState
import app.chat.usecase.RefreshEventsUseCase
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import documents.FileDocument
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.ChatStates

@RunWith(RobolectricTestRunner::class)
class ChatUseCasesTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh graph and a fresh
     * server.
     */
    private val g = ChatGraph()
    private val server = g.server

    @After
    fun stop() = server.stop()

    /**
     * getValue throws if the server has no such chat, so this also checks that the chat exists.
     * Each recorded event contributes its "body".
     */
    private fun serverBodies(chatId: String) = server.chat.eventsOf(server.chat.chats.getValue(chatId)).map { it["body"] }

    @Test
    fun createsChatWithSubjectOnceTheEmailIsGiven() = runBlocking {
        g.enableChat(requireEmail = true)
        g.sendMessage.sendMessage("My order is late", ChatEventStatus.SUBJECT)
        g.createChatUseCase.start(hasEnteredEmail = false)
        // The subject stays local at this point. The expected server list after the second start
        // shows it was sent then, ahead of "Order 1234".
        assertEquals(ChatStates.ChatState.EMAIL_REQUIRED, g.chatDatastore.chatState)

        ChatValidateEmailUseCase(g.datastore, g.sendMessage)("ann@example.com")
        g.sendMessage.sendMessage("Order 1234")
        g.createChatUseCase.start(hasEnteredEmail = true)

        val chatId = g.chatDatastore.chatId
        assertEquals(listOf("My order is late", "Order 1234"), serverBodies(chatId))
        assertEquals(g.datastore.deviceId, server.chat.chats.getValue(chatId)["deviceId"])
        assertTrue(g.chatState.isChatActive())
    }

    @Test
    fun sendsMessageAndFileAndRetriesFailedUpload() = runBlocking {
        val chat = g.createChat()
        val send = g.sendMessage
        // The padded text is expected to reach the server as "Hello".
        send.sendMessage("  Hello  ")

        val file = File(g.context.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The attachment becomes the third event, with an empty body and the file listed under
        // "attachments".
        SendAttachmentUseCase(g.ids, g.events, g.chats, g.errors)(Uri.fromFile(file), FileDocument.fromFile(file))
        val token = g.chatDatastore.getChatToken()
        // With the token emptied, the send is expected to return false and leave exactly one
        // FAILED event, which single() checks. Restoring the token lets uploadEventById retry that
        // same event.
        g.chatDatastore.setChatToken("")
        assertFalse(send.sendMessage("Again"))
        val failed = g.db.chatEventDao().loadChatEventsByStatus(ChatEventStatus.FAILED).single()
        g.chatDatastore.setChatToken(token)
        g.events.uploadEventById(failed.id)

        assertEquals(listOf("My order is late", "Hello", "", "Again"), serverBodies(chat.id))
        val sentFile = server.chat.eventsOf(server.chat.chats.getValue(chat.id))[2]["attachments"] as List<*>
        assertEquals("photo.png", (sentFile.single() as Map<*, *>)["name"])
        assertEquals(ChatEventStatus.SENT, g.db.chatEventDao().getEventWithAuthor(failed.id).event.status)
        assertEquals(3, g.db.chatEventDao().loadChatEventsByStatus(ChatEventStatus.SENT).size)
    }

    @Test
    fun loadsFromCacheOnceAnAgentIsAssigned() = runBlocking {
        g.createChat()
        // Before any agent joins, a cache load is expected to stay Initial.
        assertTrue(g.loadChat.loadChat(fromCache = true) is LoadState.Initial)
        // Calling startChat with an agent user makes the next cache load Started, with that agent
        // assigned.
        g.startChat(UserApi(101, AuthorType.agent, "Alma Fenn", "AF", null))
        val started = g.loadChat.loadChat(fromCache = true) as LoadState.Started
        assertEquals("Alma Fenn", started.assignedAgent.displayName)
    }

    @Test
    fun pollFetchesAgentMessagesTheRealtimePathMissed() = runBlocking {
        val chat = g.createChat()
        server.chat.agentJoins(chat.id)
        // push = false keeps the message off the realtime path, and the synchronizer isn't
        // started, so the direct checkMessageCount call is what brings it in as a RECEIVED event.
        server.chat.agentSays(chat.id, "Are you there?", push = false)
        MessageCountCheckerUseCase(g.api, g.events, RefreshEventsUseCase(g.chats, g.events, g.errors)).checkMessageCount()
        val received = g.db.chatEventDao().loadChatEventsByStatus(ChatEventStatus.RECEIVED)
        assertEquals(listOf("Are you there?"), received.map { it.body })
    }

    @Test
    fun ratesEndsAndClearsTheChat() = runBlocking {
        val chat = g.createChat()
        assertEquals(RateChatUseCase.RateResult.Success, RateChatUseCase(g.api).rate(RateChatUseCase.Rating.POSITIVE, null))
        // A null comment is expected to reach the server as an empty string.
        assertEquals(mapOf("comments" to "", "code" to 1.0), server.chat.chats.getValue(chat.id)["rating"])

        UserEndsChatUseCase(g.chatState, g.api)()
        assertNotNull(server.chat.chats.getValue(chat.id)["closedAt"])
        // The main looper is idled so that work posted to it runs before stateUpdates is read. No
        // agent joined in this test, and the expected end type is the unassigned one.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ChatStateUpdate.Ended(ChatEndType.USER_END_CHAT_UNASSIGNED), g.chatState.stateUpdates.value)

        RemoveChatDataUseCase(g.chatDatastore, g.db, g.attachmentHelper).clearChatData()
        // Clearing is expected to remove the remote message events and reset the stored chat id to
        // empty.
        assertEquals(0, g.db.chatEventDao().countRemoteMessageEvents())
        assertEquals("", g.chatDatastore.chatId)
    }
}
