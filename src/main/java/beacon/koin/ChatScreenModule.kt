/*
 * Registers the chat screen's presentation layer: one coroutine config and one foreground monitor
 * shared across screens, plus a new view model each time the chat, header or rating view model is
 * requested. Each view model wraps a reducer in MviViewModel, and the reducer's arguments are
 * resolved from the chat module's definitions. A caller finds a view model by its qualifier, so a
 * name here must match the name used at the lookup.
 */
package beacon.koin

import app.common.AttachmentHelper
import app.common.FileSystem
import app.common.LabelResolver
import app.chat.usecase.RateChatUseCase
import app.common.UriPermissions
import app.coroutine.ContextCoroutineScope
import app.coroutine.DispatcherProvider
import app.mvi.MviCoroutineConfig
import app.mvi.MviViewModel
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivityForegroundStatusMonitor
import com.melvinia.beacon.internal.presentation.ui.chat.ChatReducer
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderReducer
import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingReducer
import download.DownloadAttachmentUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The live chat screen: its reducer, the header's and the rating's view models, and the
 * foreground monitor. The chat layer they use (state, repositories, use cases) comes from the
 * chat module.
 */
internal val chatScreenModule = module {
    // The scope runs on the main dispatcher under a SupervisorJob, so one failing child coroutine
    // does not cancel the others. Because this is a single, every reducer built from this Koin
    // shares the scope.
    single { MviCoroutineConfig(DispatcherProvider(), ContextCoroutineScope(SupervisorJob() + Dispatchers.Main), null) }
    single { ChatActivityForegroundStatusMonitor() }
    factory { AttachmentHelper(FileSystem(androidContext(), UriPermissions(androidContext())), get()) }
    factory { DownloadAttachmentUseCase(get(), get()) }
    // The qualifier is also passed into ChatReducer as its second argument. A lookup without this
    // exact qualifier does not find the definition.
    factory(named(ChatActivity.CHAT_VIEW_MODEL)) {
        MviViewModel(
            ChatReducer(
                get(), ChatActivity.CHAT_VIEW_MODEL, get(), get(), get(), get(), get(), get(), get(), get(),
                get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()
            )
        )
    }
    // These string qualifiers must match, character for character, the names used where the header
    // and rating view models are resolved.
    factory(named("CV_CHAT_HEADER")) { MviViewModel(ChatHeaderReducer(get(), get<LabelResolver>())) }
    factory(named("CV_CHAT_RATING")) { MviViewModel(ChatRatingReducer(get(), get<RateChatUseCase>())) }
}
