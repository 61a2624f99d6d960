package app.chat

import android.os.Looper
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
import app.chat.usecase.InitChatFromCacheUseCase
import app.chat.usecase.InitChatFromRemoteUseCase
import app.chat.usecase.LoadChatUseCase
import app.chat.usecase.PostSystemMessageUseCase
import app.chat.usecase.RefreshEventsUseCase
import app.chat.usecase.SendChatToServerUseCase
import app.chat.usecase.StartChatUseCase
import app.common.AttachmentHelper
import app.common.BeaconColors
import app.common.FileSystem
import app.common.LabelResolver
import app.common.UriPermissions
import api.remote.MockBeaconApiClient
import beacon.repository.BeaconInternalRepository
import chat.realtime.usecase.AgentTypingUseCase
import chat.realtime.usecase.MessageAddedUseCase
import chat.realtime.usecase.MessageCountCheckerUseCase
import chat.realtime.usecase.PusherAuthenticator
import chat.realtime.usecase.RemoveEventUseCase
import com.melvinia.beacon.internal.core.util.AndroidDeviceTime
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.realtime.MessageCountChecker
import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.melvinia.beacon.internal.data.realtime.RealtimeEventParser
import com.melvinia.beacon.internal.data.realtime.pusher.PusherAuthorizer
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPresenceChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPrivateChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.realtime.pusher.PusherSettings
import com.melvinia.beacon.internal.data.remote.chat.ChatApiService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.RemoteChatApiClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import datastore.BeaconDatastore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import stubserver.BeaconStubServer
import stubserver.RealtimeStubServer

/**
 * The chat's classes joined as the SDK joins them, against the stub API and realtime servers on
 * loopback, with the chat database in memory.
 */
internal class ChatGraph(val server: BeaconStubServer, realtime: RealtimeStubServer? = null, pollMillis: Long = 30_000) {
    val context = RuntimeEnvironment.getApplication()
    val db: ChatDatabase = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
    val chatDatastore = SharedPreferencesChatDatastore(context)
    val datastore = BeaconDatastore(context, JsonCodec.instance)
    val labels = LabelResolver(context.resources, datastore)
    val mapper = ChatMapper()
    val ids = UuidIdGenerator()
    val attachmentHelper = AttachmentHelper(FileSystem(context, UriPermissions(context)), labels)
    private val service: ChatApiService = Retrofit.Builder().baseUrl(server.url)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .build().create(ChatApiService::class.java)
    val api = RemoteChatApiClient(datastore, service, chatDatastore, attachmentHelper)
    val users = UserRepository(db.userDao(), mapper)
    val chats = ChatRepository(api, chatDatastore, db.chatEnvelopeDao(), users, mapper)
    val events = ChatEventRepository(api, chatDatastore, db.chatEventDao(), db.attachmentDao(), db.unfurledMediaDao(), users, mapper)
    val chatState = ChatState(chatDatastore)
    val helpBot = HelpBot(events, ids, labels)
    val errors = ChatErrorHandler(chatState, helpBot)
    val startChat = StartChatUseCase(chatState, chats, labels, PostSystemMessageUseCase(ids, events))
    private val colors = object : BeaconColors {
        override var primaryColor = 0
        override val textColor = 0
        override val statusBarColor = 0
    }
    private val conversations = BeaconInternalRepository(MockBeaconApiClient(JsonCodec.instance), datastore, colors, labels, AndroidDeviceTime())

    private val handler = RealtimeEventHandler(
        chats, RealtimeEventParser(JsonCodec.instance), chatState, helpBot, AgentTypingUseCase(events, chats, mapper),
        MessageAddedUseCase(events, api), RemoveEventUseCase(events), chatDatastore, startChat
    )
    private val authorizer = PusherAuthorizer(PusherAuthenticator(api, JsonCodec.instance))
    val pusher = PusherService(
        chats, PusherPresenceChannelEventListener(handler), PusherPrivateChannelEventListener(handler), authorizer,
        PusherSettings(realtime?.appKey ?: "none", "127.0.0.1", realtime?.boundPort ?: 1, useTls = false).createPusher(authorizer),
        JsonCodec.instance
    )
    private val poll = MessageCountChecker(
        MessageCountCheckerUseCase(api, events, RefreshEventsUseCase(chats, events, errors)), errors, waitPeriodInMilli = pollMillis
    )
    val synchronizer = ChatEventSynchronizerService(poll, pusher)
    val loadChat = LoadChatUseCase(
        InitChatFromCacheUseCase(datastore, chatState, chats, mapper, conversations),
        InitChatFromRemoteUseCase(datastore, chatState, chats, events, synchronizer, mapper, startChat, errors, conversations)
    )

    /** Starts a chat on the stub server as CreateChatUseCase does once it has a token. */
    fun createChat(subject: String = "My order is late") = runBlocking {
        chatDatastore.setChatToken("anon-device-${ids.generate()}")
        events.saveEvent(
            ChatEventApi(ids.generate(), ChatEventType.message, subject, author = chats.getCustomerAsUserApi()),
            ChatEventStatus.SUBJECT
        )
        val chat = chats.persistChat(SendChatToServerUseCase(api, ids, events, datastore).sendChat(emptyList(), datastore.deviceId))
        chatState.onChatCreated()
        chat
    }

    /** Waits up to 10 s for [condition], letting the main looper run. */
    fun await(condition: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!runBlocking { condition() } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(runBlocking { condition() })
    }
}
