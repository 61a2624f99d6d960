/*
 * Drives one chat through both stub servers with the synchronizer running. Agent joins, typing,
 * messages, leaving and ending reach the app over the realtime connection, and customer typing
 * goes back as a client event. Linking the realtime server into server.chat lets the chat server
 * push its agent events there.
 */
package app.chat

import androidx.lifecycle.Observer
import app.chat.usecase.CustomerTypingUseCase
import app.chat.usecase.LoadChatUseCase.LoadState
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.BeaconStubServer
import stubserver.RealtimeStubServer
import state.ChatStates

@RunWith(RobolectricTestRunner::class)
class RealtimeChatTest {
    private val server = BeaconStubServer(BEACON_ID).start()
    private val realtime = RealtimeStubServer().startAndWait().also { server.chat.realtime = it }
    /**
     * Properties initialize in order, so both servers are up before the graph connects to them.
     */
    private val g = ChatGraph(server, realtime)

    @After
    fun stop() {
        // The synchronizer stops before the servers it talks to.
        g.synchronizer.stop()
        realtime.stop()
        server.stop()
    }

    private suspend fun saved(id: String) = g.events.isSavedLocally(id)

    @Test
    fun agentEventsArriveThroughTheRealtimeServer() {
        val chat = g.createChat()
        var shown = emptyList<ChatEventDao.EventFull>()
        // observeForever keeps the latest list in shown. Delivery needs the main looper, which
        // await idles.
        g.events.observeChatEvents().observeForever(Observer { shown = it })
        g.synchronizer.start()
        // Waiting for the private-channel subscription first means the later pushes have a
        // listener.
        g.await { g.pusher.isPresenceChannelsReady() && realtime.subscribers(chat.pusherPrivate) == 1 }

        server.chat.agentJoins(chat.id)
        g.await { g.chatState.isAssigned() }
        assertEquals(LoadState.Started::class, runBlocking { g.loadChat.loadChat(fromCache = false) }::class)

        server.chat.agentTyping(chat.id, true)
        g.await { saved("AGENT_IS_TYPING_EVENT_ID") }
        val id = server.chat.agentSays(chat.id, "How can I help?")
        g.await { saved(id) && shown.any { it.event.body == "How can I help?" } }
        // The agent's message is expected to replace the typing event rather than be added beside
        // it.
        assertTrue(shown.single { it.event.id == id }.event.isUpdatingATypingEvent)
        assertEquals(ChatEventStatus.RECEIVED, shown.single { it.event.id == id }.event.status)

        server.chat.agentTyping(chat.id, true)
        g.await { saved("AGENT_IS_TYPING_EVENT_ID") }
        server.chat.agentTyping(chat.id, false)
        g.await { !saved("AGENT_IS_TYPING_EVENT_ID") }

        runBlocking { CustomerTypingUseCase(g.chats, g.pusher)(true) }
        g.await { synchronized(realtime.clientEvents) { realtime.clientEvents.any { it.second == "client-user.typing" } } }

        server.chat.agentLeaves(chat.id)
        // After the agent leaves, the chat is expected to stay active but unassigned.
        g.await { !g.chatState.isAssigned() && g.chatState.isChatActive() }
        server.chat.agentEndsChat(chat.id)
        g.await { g.chatDatastore.chatState == ChatStates.ChatState.ENDED }
    }
}
