/*
 * Builds the chat stack from real repositories, use cases and realtime classes, with Retrofit
 * aimed at a BeaconStubServer and Room held in memory, so tests can drive use cases and then read
 * the database, the datastores or the server's records. Properties initialize top to bottom, so
 * each one must come after everything it uses. createChat turns enableChat, a subject message and
 * chat creation into a ready chat, and await polls a condition while running the main looper. The
 * default server is started here but is stopped by the caller.
 */
package app.chat

import android.os.Looper
import api.remote.ApiSettings
import api.remote.RemoteApiClient
import app.chat.usecase.ChatAgentAvailabilityUseCase
import app.chat.usecase.CreateChatUseCase
import app.chat.usecase.GetChatTokenUseCase
import app.chat.usecase.SendChatMessageUseCase
import app.chat.usecase.UploadEventsPostChatCreationUseCase
import app.push.ConversationNotifier
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.MessagingConfigApi
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDB
import com.melvinia.beacon.internal.data.remote.BeaconUiApiService
import cookies.CookiePersister
import domain.LoadMode
import home.usecase.IdentifyCustomerUseCase
import tracking.Tracker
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
import chat.realtime.usecase.MessageUpdatedUseCase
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
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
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
internal class ChatGraph(val server: BeaconStubServer = BeaconStubServer(BEACON_ID).start(), realtime: RealtimeStubServer? = null, pollMillis: Long = 30_000) {
    val context = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries is needed because Robolectric runs tests on the main thread and the
     * tests call the DAOs directly.
     */
    val db: ChatDatabase = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
    val chatDatastore = SharedPreferencesChatDatastore(context)
    val datastore = BeaconDatastore(context, JsonCodec.instance)
    val labels = LabelResolver(context.resources, datastore)
    val mapper = ChatMapper()
    val ids = UuidIdGenerator()
    val attachmentHelper = AttachmentHelper(FileSystem(context, UriPermissions(context)), labels)
    /**
     * One Retrofit instance serves both ChatApiService and BeaconUiApiService, so chat calls and
     * beacon calls both reach the stub server.
     */
    private val retrofit = Retrofit.Builder().baseUrl(server.url)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build())).build()
    private val service: ChatApiService = retrofit.create(ChatApiService::class.java)
    /**
     * cdnUrl is set through the type name, so it is shared across graphs, and each new graph
     * repoints it at its own server.
     */
    private val beaconApi = RemoteApiClient(
        datastore, retrofit.create(BeaconUiApiService::class.java), CookiePersister(datastore), attachmentHelper,
        BeaconArticlesSuggestionConverter()
    ).also { ApiSettings.cdnUrl = server.url }
    /**
     * ChatUseCasesTest empties the chat token in chatDatastore to make a send fail, then restores
     * it to retry that send.
     */
    val api = RemoteChatApiClient(datastore, service, chatDatastore, attachmentHelper)
    val users = UserRepository(db.userDao(), mapper)
    /**
     * Both repositories share api, chatDatastore and the DAOs of the one db, which tests also read
     * through g.db.
     */
    val chats = ChatRepository(api, chatDatastore, db.chatEnvelopeDao(), users, mapper)
    val events = ChatEventRepository(api, chatDatastore, db.chatEventDao(), db.attachmentDao(), db.unfurledMediaDao(), mapper)
    val chatState = ChatState(chatDatastore)
    val helpBot = HelpBot(events, ids, labels)
    val errors = ChatErrorHandler(chatState, helpBot)
    /**
     * Reused by the realtime handler and the remote loader, and tests also call it directly to
     * assign an agent.
     */
    val startChat = StartChatUseCase(chatState, chats, labels, PostSystemMessageUseCase(ids, events))
    private val colors = object : BeaconColors {
        override var primaryColor = 0
        override val textColor = 0
        override val statusBarColor = 0
    }
    /**
     * Its client is built from JsonCodec alone, not from the Retrofit instance aimed at the stub
     * server.
     */
    private val conversations = BeaconInternalRepository(MockBeaconApiClient(JsonCodec.instance), datastore, colors, labels, AndroidDeviceTime())

    /**
     * One handler backs both channel listeners, so presence events and private events go through
     * the same use cases.
     */
    private val handler = RealtimeEventHandler(
        chats, RealtimeEventParser(JsonCodec.instance), chatState, helpBot, AgentTypingUseCase(events, chats, mapper),
        MessageAddedUseCase(events, api), MessageUpdatedUseCase(events), chatDatastore, startChat
    )
    private val authorizer = PusherAuthorizer(PusherAuthenticator(api, JsonCodec.instance))
    /**
     * Without a realtime server, the key "none" and port 1 are passed. Only RealtimeChatTest
     * supplies a server, and it is also the only test that starts the synchronizer.
     */
    val pusher = PusherService(
        chats, PusherPresenceChannelEventListener(handler), PusherPrivateChannelEventListener(handler), authorizer,
        PusherSettings(realtime?.appKey ?: "none", "127.0.0.1", realtime?.boundPort ?: 1, useTls = false).createPusher(authorizer),
        JsonCodec.instance
    )
    /**
     * ChatUseCasesTest builds its own MessageCountCheckerUseCase and calls it directly rather than
     * waiting for this checker's period.
     */
    private val poll = MessageCountChecker(
        MessageCountCheckerUseCase(api, events, RefreshEventsUseCase(chats, events, errors)), errors, waitPeriodInMilli = pollMillis
    )
    val synchronizer = ChatEventSynchronizerService(poll, pusher)
    val sendMessage = SendChatMessageUseCase(ids, chatDatastore, events, chats, errors)
    /**
     * Identification and the chat token go through beaconApi, while sending and agent availability
     * go through the chat api. The notifier's members do nothing, and hasNotifications is false.
     */
    val createChatUseCase = CreateChatUseCase(
        datastore, chatDatastore, chatState, chats, UploadEventsPostChatCreationUseCase(events, users, mapper), Tracker(),
        object : ConversationNotifier {
            override suspend fun subscribeToConvo(convoId: String) = Unit
            override suspend fun registerPushToken() = Unit
            override val hasNotifications = false
        },
        IdentifyCustomerUseCase(datastore, beaconApi), GetChatTokenUseCase(beaconApi, datastore),
        SendChatToServerUseCase(api, ids, events, datastore), ChatAgentAvailabilityUseCase(datastore, api)
    )
    val loadChat = LoadChatUseCase(
        InitChatFromCacheUseCase(datastore, chatState, chats, mapper, conversations),
        InitChatFromRemoteUseCase(datastore, chatState, chats, events, synchronizer, mapper, startChat, errors, conversations)
    )

    /** Lets the beacon offer chat, asking for an email or not. */
    fun enableChat(requireEmail: Boolean = false) {
        // With requireEmail set to true, ChatUseCasesTest expects a start without an email to stop
        // at EMAIL_REQUIRED.
        datastore.setBeaconId(BEACON_ID)
        datastore.saveConfig(BeaconConfigApi(BEACON_ID, messaging = MessagingConfigApi(chatEnabled = true, chat = ChatConfigApi(requireEmail))))
    }

    /** Starts a chat on the stub server whose first message is [subject]. */
    fun createChat(subject: String = "My order is late"): ChatEnvelopeDB = runBlocking {
        // requireEmail stays false, so the start below can create the chat. The subject is sent
        // locally first and is expected to be the first body the server records.
        enableChat()
        sendMessage.sendMessage(subject, ChatEventStatus.SUBJECT)
        createChatUseCase.start(hasEnteredEmail = false)
        // !! throws if nothing was cached, which fails the caller at once.
        chats.getChat(LoadMode.CACHE)!!
    }

    /** Waits up to 10 s for [condition], letting the main looper run. */
    fun await(condition: suspend () -> Boolean) {
        // The main looper is idled between checks so LiveData and other posted work can run. A
        // condition that turns true at 120 ms fails the checks at 0, 50 and 100 ms and passes the
        // one near 150 ms. The closing assertTrue checks it once more, so a timeout fails the
        // test.
        val end = System.currentTimeMillis() + 10_000
        while (!runBlocking { condition() } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(runBlocking { condition() })
    }
}

/**
 * Given to the default server and stored by enableChat.
 */
internal const val BEACON_ID = "beacon-1"
