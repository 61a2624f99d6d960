/*
 * Registers the contact form: a draft store and a tracker shared across the SDK, and form helpers
 * and use cases built fresh on each lookup. The reducer takes its back-navigation flag as a
 * runtime parameter. Its other dependencies are resolved by type from the graph.
 */
package beacon.koin

import app.attachment.AttachmentUriMapper
import app.attributes.JsonCodec
import app.common.AttachmentHelper
import app.common.FileSystem
import app.common.UriPermissions
import app.drafts.DraftStore
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageReducer
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import tracking.Tracker
import usecase.LoadMessageFormUseCase
import usecase.MessageDraftStore
import usecase.SaveDraftMessageFormUseCase
import usecase.SendMessageUseCase

/**
 * The contact form: its reducer (given whether home is the screen to go back to) and use cases.
 */
internal val sendMessageModule = module {
    // A single, so drafts saved by the form share one store within this Koin.
    single { DraftStore(androidContext(), JsonCodec.instance) }
    single { Tracker() }
    factory { MessageDraftStore(get()) }
    factory { AttachmentUriMapper(androidContext()) }
    factory { AttachmentHelper(FileSystem(androidContext(), UriPermissions(androidContext())), get()) }
    factory { LoadMessageFormUseCase(get(), get(), get(), get()) }
    factory { SendMessageUseCase(get(), get(), get(), get(), get(), get()) }
    factory { SaveDraftMessageFormUseCase(get()) }
    // The Boolean must be supplied as a parameter when the reducer is resolved. A lookup without a
    // Boolean parameter fails.
    factory { (homeIsBackNav: Boolean) -> SendMessageReducer(homeIsBackNav, get(), get(), get(), get(), get()) }
}
