/*
 * Wires the live chat layer into the SDK's Koin graph: storage, API client, repositories, realtime
 * connection and the chat use cases. Every `single` gives each consumer the same instance within
 * one started Koin, so the datastore, ChatState, Room database, repositories, realtime handler,
 * Pusher service and synchronizer hold the shared chat state. Every `factory` builds a new use
 * case on each lookup, on top of those singletons. Koin resolves each `get()` by type only when a
 * definition is first requested, so the order of definitions here does not matter. Several helpers
 * are built inline rather than registered, so only their one owner can reach them.
 */
package beacon.koin

import androidx.room.Room
import api.remote.ApiSettings
import app.attributes.JsonCodec
import app.chat.data.ChatDatastore
import app.chat.data.ChatEventRepository
import app.chat.data.ChatIdGenerator
import app.chat.data.ChatMapper
import app.chat.data.ChatRepository
import app.chat.data.SharedPreferencesChatDatastore
import app.chat.data.UserRepository
import app.chat.data.UuidIdGenerator
import app.chat.state.ChatState
import app.chat.state.HelpBot
import app.chat.usecase.ChatAgentAvailabilityUseCase
import app.chat.usecase.ChatValidateEmailUseCase
import app.chat.usecase.ClearChatNotificationUseCase
import app.chat.usecase.CreateChatUseCase
import app.chat.usecase.CustomerTypingUseCase
import app.chat.usecase.GetChatTokenUseCase
import app.chat.usecase.HelpBotTypingUseCase
import app.chat.usecase.InitChatFromCacheUseCase
import app.chat.usecase.InitChatFromRemoteUseCase
import app.chat.usecase.LoadChatUseCase
import app.chat.usecase.MessageThresholdUseCase
import app.chat.usecase.PostSystemMessageUseCase
import app.chat.usecase.RateChatUseCase
import app.chat.usecase.RefreshEventsUseCase
import app.chat.usecase.RemoveChatDataUseCase
import app.chat.usecase.SendAttachmentUseCase
import app.chat.usecase.SendChatMessageUseCase
import app.chat.usecase.SendChatToServerUseCase
import app.chat.usecase.StartChatUseCase
import app.chat.usecase.UploadEventsPostChatCreationUseCase
import app.chat.usecase.UserEndsChatUseCase
import chat.realtime.usecase.AgentTypingUseCase
import chat.realtime.usecase.MessageAddedUseCase
import chat.realtime.usecase.MessageCountCheckerUseCase
import chat.realtime.usecase.PusherAuthenticator
import chat.realtime.usecase.MessageUpdatedUseCase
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
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatApiService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.MockChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.RemoteChatApiClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The live chat underneath the screen: its store, database, chat API (MockChatApiClient when
 * ApiSettings.useMock is set), the realtime connection named by ApiSettings, and the use cases.
 */
internal val chatModule = module {
    single<ChatDatastore> { SharedPreferencesChatDatastore(androidContext()) }
    // As a single, every holder of ChatState in this Koin sees the same instance.
    single { ChatState(get()) }
    // ChatRepository reads the cached chat without suspending, from the reducer's main-thread scope.
    single { Room.databaseBuilder(androidContext(), ChatDatabase::class.java, "beacon_chat.db").allowMainThreadQueries().build() }
    single<ChatIdGenerator> { UuidIdGenerator() }
    single { ChatMapper() }
    // Being a single, ApiSettings.useMock and ApiSettings.apiUrl are read once, at the first
    // lookup of ChatApiClient. Changing ApiSettings after that does not swap the client while this
    // Koin runs.
    single<ChatApiClient> {
        if (ApiSettings.useMock) {
            MockChatApiClient(androidContext().assets, JsonCodec.instance)
        } else {
            // The Retrofit instance and its Moshi are built here and are not registered, so only
            // this client uses them. Retrofit rejects a base URL whose path does not end in "/",
            // and that failure surfaces when ChatApiClient is first resolved.
            val service = Retrofit.Builder()
                .baseUrl(ApiSettings.apiUrl)
                .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
                .build()
                .create(ChatApiService::class.java)
            // The other three arguments are resolved by type from this graph.
            RemoteChatApiClient(get(), service, get(), get())
        }
    }
    // Both repositories take their DAOs from the one ChatDatabase single, so they read and write
    // the same Room database.
    single { UserRepository(get<ChatDatabase>().userDao(), get()) }
    single { ChatRepository(get(), get(), get<ChatDatabase>().chatEnvelopeDao(), get(), get()) }
    // The event, attachment and unfurled media DAOs come from the same database instance, so the
    // event data they hold stays in one place.
    single {
        val db = get<ChatDatabase>()
        ChatEventRepository(get(), get(), db.chatEventDao(), db.attachmentDao(), db.unfurledMediaDao(), get())
    }
    // A factory, so each injection gets its own HelpBot over the shared singletons.
    factory { HelpBot(get(), get(), get()) }
    factory { ChatErrorHandler(get(), get()) }
    factory { PostSystemMessageUseCase(get(), get()) }
    factory { StartChatUseCase(get(), get(), get(), get()) }

    // The parser and the agent typing, message added and message updated use cases are created
    // inline. Only this one handler owns them, and they are not available to other definitions.
    single {
        RealtimeEventHandler(
            get(), RealtimeEventParser(JsonCodec.instance), get(), get(), AgentTypingUseCase(get(), get(), get()),
            MessageAddedUseCase(get(), get()), MessageUpdatedUseCase(get()), get(), get()
        )
    }
    // The same authorizer instance goes both to PusherService and to createPusher, so the
    // connection and the service authorize channels the same way. The realtime key, host, port and
    // TLS flag are read from ApiSettings once, at the first lookup.
    single {
        val authorizer = PusherAuthorizer(PusherAuthenticator(get(), JsonCodec.instance))
        val settings = PusherSettings(ApiSettings.realtimeKey, ApiSettings.realtimeHost, ApiSettings.realtimePort, ApiSettings.realtimeTls)
        PusherService(
            get(), PusherPresenceChannelEventListener(get()), PusherPrivateChannelEventListener(get()), authorizer,
            settings.createPusher(authorizer), JsonCodec.instance
        )
    }
    // The message count checker and its refresh use case are built inline and are only reachable
    // through this synchronizer.
    single {
        val checker = MessageCountChecker(MessageCountCheckerUseCase(get(), get(), RefreshEventsUseCase(get(), get(), get())), get())
        ChatEventSynchronizerService(checker, get())
    }

    factory { ChatAgentAvailabilityUseCase(get(), get()) }
    // The upload-after-creation, token and send-to-server steps are built inline. The remaining
    // arguments come from the graph.
    factory {
        CreateChatUseCase(
            get(), get(), get(), get(), UploadEventsPostChatCreationUseCase(get(), get(), get()), get(), get(), get(),
            GetChatTokenUseCase(get(), get()), SendChatToServerUseCase(get(), get(), get(), get()), get()
        )
    }
    // Combines the cache and remote initialisers, each built new for every LoadChatUseCase.
    factory {
        LoadChatUseCase(
            InitChatFromCacheUseCase(get(), get(), get(), get(), get()),
            InitChatFromRemoteUseCase(get(), get(), get(), get(), get(), get(), get(), get(), get())
        )
    }
    factory { SendChatMessageUseCase(get(), get(), get(), get(), get()) }
    factory { SendAttachmentUseCase(get(), get(), get(), get()) }
    factory { RemoveChatDataUseCase(get(), get(), get()) }
    factory { UserEndsChatUseCase(get(), get()) }
    factory { CustomerTypingUseCase(get(), get()) }
    factory { HelpBotTypingUseCase(get()) }
    factory { ChatValidateEmailUseCase(get(), get()) }
    // It has no dependencies, so every lookup creates a plain new instance.
    factory { MessageThresholdUseCase() }
    factory { ClearChatNotificationUseCase(get(), get()) }
    factory { RateChatUseCase(get()) }
}
