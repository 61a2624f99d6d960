/*
 * Wires RealtimeEventHandler to real repositories over an in-memory Room database,
 * shared-preference chat storage and the asset-backed mock chat API. It then feeds the handler
 * event names and JSON payloads in the order a chat goes through: an agent joins, types, sends a
 * message and leaves, and the chat ends. Handling is asynchronous, so each step polls for its
 * visible effect with await. A message for a different chat id is never stored.
 */
package com.melvinia.beacon.internal.data.realtime

import androidx.room.Room
import app.attributes.JsonCodec
import app.chat.data.ChatEventRepository
import app.chat.data.ChatMapper
import app.chat.data.ChatRepository
import app.chat.data.SharedPreferencesChatDatastore
import app.chat.data.UserRepository
import app.chat.data.UuidIdGenerator
import app.chat.state.ChatState
import app.chat.state.HelpBot
import app.chat.usecase.PostSystemMessageUseCase
import app.chat.usecase.StartChatUseCase
import app.common.LabelResolver
import chat.realtime.usecase.AgentTypingUseCase
import chat.realtime.usecase.MessageAddedUseCase
import chat.realtime.usecase.MessageUpdatedUseCase
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.MockChatApiClient
import datastore.BeaconDatastore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.ChatStates

/**
 * Channel events as the Pusher listeners hand them over, with the offline chat client.
 */
@RunWith(RobolectricTestRunner::class)
class RealtimeEventHandlerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries lets the test thread call the DAOs directly when checking results.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
    /**
     * One chat datastore instance is shared by the repositories, the chat state, the handler and
     * the start-chat use case, so a state written by one is read by the others.
     */
    private val chatDatastore = SharedPreferencesChatDatastore(context)
    private val mapper = ChatMapper()
    private val api = MockChatApiClient(context.assets, JsonCodec.instance)
    private val users = UserRepository(db.userDao(), mapper)
    private val chats = ChatRepository(api, chatDatastore, db.chatEnvelopeDao(), users, mapper)
    private val events = ChatEventRepository(api, chatDatastore, db.chatEventDao(), db.attachmentDao(), db.unfurledMediaDao(), mapper)
    private val chatState = ChatState(chatDatastore)
    private val ids = UuidIdGenerator()
    private val labels = LabelResolver(context.resources, BeaconDatastore(context, JsonCodec.instance))
    private val handler = RealtimeEventHandler(
        chats, RealtimeEventParser(JsonCodec.instance), chatState, HelpBot(events, ids, labels),
        AgentTypingUseCase(events, chats, mapper), MessageAddedUseCase(events, api), MessageUpdatedUseCase(events),
        chatDatastore, StartChatUseCase(chatState, chats, labels, PostSystemMessageUseCase(ids, events))
    )

    /**
     * Polls every 20 ms for up to 10 s, then evaluates the condition once more and asserts it, so
     * a timeout fails on the final value; runBlocking lets suspend DAO checks run on the test
     * thread.
     */
    private fun await(condition: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!runBlocking { condition() } && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(runBlocking { condition() })
    }

    @Test
    fun agentJoinsTypesWritesLeavesAndEnds() {
        // The chat id assigned by the mock API is what later payloads must carry for their events
        // to be stored.
        val chatId = runBlocking { chats.persistChat(api.startChat("c", "Hi", null, "device", null)).id }
        chatState.onChatCreated()
        // The same agent payload is used for both agent.joined and client-user.typing.
        val agent = """{"data":{"user":{"id":2,"type":"agent","displayName":"foo","initials":"SA"}}}"""

        handler.handle("agent.joined", agent)
        await { chatState.isAssigned() }
        // Joining stores exactly one RECEIVED event, a line item reading "Connected to" followed
        // by the agent's displayName.
        val connected = runBlocking { db.chatEventDao().loadChatEventsByStatus(ChatEventStatus.RECEIVED) }.single()
        assertEquals(ChatEventType.lineItem to "Connected to foo", connected.type to connected.body)
        handler.handle("client-user.typing", agent)
        // Typing is stored as a placeholder event under the fixed id AGENT_IS_TYPING_EVENT_ID.
        await { events.isSavedLocally("AGENT_IS_TYPING_EVENT_ID") }
        handler.handle("message.added", """{"chatId":"$chatId","eventId":"e1"}""")
        // A message for this chat stores e1 and removes the typing placeholder.
        await { events.isSavedLocally("e1") && !events.isSavedLocally("AGENT_IS_TYPING_EVENT_ID") }
        // Not awaited here; the absence of e2 is checked at the end, after the later events have
        // been handled.
        handler.handle("message.added", """{"chatId":"another-chat","eventId":"e2"}""")

        handler.handle("event.added", """{"chatId":"$chatId","type":"agent-left"}""")
        // agent-left unassigns the chat but leaves it active.
        await { !chatState.isAssigned() && chatState.isChatActive() }
        handler.handle("chat.ended", """{"chatId":"$chatId","reason":"AGENT_END_CHAT"}""")
        // chat.ended with reason AGENT_END_CHAT sets the stored chat state to ENDED.
        await { chatDatastore.chatState == ChatStates.ChatState.ENDED }
        assertTrue(runBlocking { !events.isSavedLocally("e2") })
    }
}
