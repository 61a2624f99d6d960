/*
 * Checks single chat rules without any server: the help-bot typing indicator, how the mapper reads
 * an envelope, Java serialization of a media row, and which API errors end a chat. Events come
 * from MockChatApiClient over app assets and an in-memory Room database. The error handler is
 * wired to the same chatState and events.
 */
package app.chat

import android.net.Uri
import androidx.room.Room
import app.attributes.JsonCodec
import app.chat.data.ChatEventRepository
import app.chat.data.ChatMapper
import app.chat.data.SharedPreferencesChatDatastore
import app.chat.data.UuidIdGenerator
import app.chat.state.ChatState
import app.chat.state.HelpBot
import app.common.LabelResolver
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.MockChatApiClient
import datastore.BeaconDatastore
import app.chat.model.AuthorUi
import app.chat.model.ChatMediaUi
import app.chat.usecase.HelpBotTypingUseCase
import app.chat.usecase.HelpBotTypingUseCase.Companion.HELP_BOT_IS_TYPING_EVENT_ID
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatApiThrowable
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ErrorApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.ChatStates

@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Main-thread queries are allowed because the tests call repository methods straight from the
     * Robolectric main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
    private val chatDatastore = SharedPreferencesChatDatastore(context)
    private val mapper = ChatMapper()
    private val events = ChatEventRepository(
        MockChatApiClient(context.assets, JsonCodec.instance), chatDatastore, db.chatEventDao(), db.attachmentDao(),
        db.unfurledMediaDao(), mapper
    )
    private val chatState = ChatState(chatDatastore)
    private val errors = ChatErrorHandler(
        chatState, HelpBot(events, UuidIdGenerator(), LabelResolver(context.resources, BeaconDatastore(context, JsonCodec.instance)))
    )

    @Test
    fun helpBotTypingTwiceKeepsTheIndicator() = runBlocking {
        val typing = HelpBotTypingUseCase(events)
        // Two true calls followed by one false must leave no indicator, so the indicator is
        // expected to be kept once rather than counted.
        typing(true)
        typing(true)
        assertTrue(events.isSavedLocally(HELP_BOT_IS_TYPING_EVENT_ID))
        typing(false)
        assertFalse(events.isSavedLocally(HELP_BOT_IS_TYPING_EVENT_ID))
    }

    @Test
    fun closedEnvelopeIsEnded() {
        val customer = UserApi(7, AuthorType.customer, null, null, null)
        val open = ChatEnvelopeApi("c1", "2024-05-01T10:15:30Z", null, "", null, customer, listOf("private-c1", "presence-c1"))
        assertFalse(mapper.toEnvelopeDB(open).isEnded)
        // The copy differs only by closedAt, and that field alone is expected to make isEnded
        // true.
        assertTrue(mapper.toEnvelopeDB(open.copy(closedAt = "2024-05-01T11:00:00Z")).isEnded)
        // Of the two channel names, the presence one is expected in pusherPresence.
        assertEquals("presence-c1", mapper.toEnvelopeDB(open).pusherPresence)
    }

    @Test
    fun attachmentRowWithLocalFileSerializes() {
        val media = ChatMediaUi(
            "a1", "e1", ChatEventStatus.SENT, AuthorUi.EMPTY, "photo.png", "", 3, "image/png", null,
            localUri = Uri.parse("file:///tmp/photo.png"), isFromUnfurling = false
        )
        // writeObject throws NotSerializableException on any field value that isn't Serializable,
        // so finishing without an exception, with localUri set, is the assertion.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(media)
    }

    @Test
    fun missingChatEndsIt() {
        // The chat is marked created first, so the ENDED check shows a change made by the handler.
        chatState.onChatCreated()
        // A 404 is expected to return true and a 500 to return false. Only the final state, after
        // both calls, is checked.
        assertTrue(errors.handleChatMissingOrIgnore(ChatApiThrowable(ErrorApi(404, "gone"))))
        assertFalse(errors.handleChatMissingOrIgnore(ChatApiThrowable(ErrorApi(500, "down"))))
        assertEquals(ChatStates.ChatState.ENDED, chatDatastore.chatState)
    }
}
