/*
 * Registers the previous-conversations screens in three groups: the list, one conversation and the
 * reply form. Each group has its use cases and its reducer. Everything except the draft store is a
 * factory, so each screen gets fresh reducers and use cases. Those share the singletons resolved
 * from other modules, such as the push module's notifier.
 */
package beacon.koin

import app.attachment.DownloadThreadAttachmentUseCase
import app.attributes.JsonCodec
import app.common.AttachmentHelper
import app.common.ExternalLinkOpener
import app.common.FileSystem
import app.common.UriPermissions
import app.conversations.ShowPreviousMessagesUseCase
import app.drafts.DraftStore
import beacon.conversation.usecase.AttachmentUploaderUseCase
import beacon.conversation.usecase.GetConversationUseCase
import beacon.conversation.usecase.GetConversationsUseCase
import beacon.conversation.usecase.MarkConversationThreadAsReadUseCase
import beacon.conversation.usecase.SendReplyUseCase
import beacon.conversation.usecase.ShowPreviousMessagesForEmailUseCase
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationReducer
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsReducer
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyReducer
import home.usecase.IdentifyCustomerUseCase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import usecase.ClearConversationNotificationUseCase
import usecase.GetConversationThreadsUseCase

/**
 * Previous conversations: the list, one conversation and the reply form. The conversation
 * notification displayer and the ConversationNotifier they use come from the push module.
 */
internal val conversationsModule = module {
    // A single, so every reducer and use case in this Koin shares one draft store.
    single { DraftStore(androidContext(), JsonCodec.instance) }
    // Each lookup builds a new FileSystem and UriPermissions around the application context.
    factory { AttachmentHelper(FileSystem(androidContext(), UriPermissions(androidContext())), get()) }
    factory { GetConversationsUseCase(get()) }
    factory { ShowPreviousMessagesUseCase(get()) }
    factory { ShowPreviousMessagesForEmailUseCase(get(), get()) }
    // The list reducer, new on each lookup, so no list state carries over between screens.
    factory { ConversationsReducer(get(), get()) }

    factory { GetConversationUseCase(get(), get()) }
    factory { GetConversationThreadsUseCase(get()) }
    factory { MarkConversationThreadAsReadUseCase(get()) }
    factory { DownloadThreadAttachmentUseCase(get(), get()) }
    factory { ClearConversationNotificationUseCase(get()) }
    // Built on the application context, with one further dependency from the graph.
    factory { ExternalLinkOpener(androidContext(), get()) }
    // The single-conversation reducer, built fresh each time, with its seven dependencies resolved
    // by type.
    factory { ConversationReducer(get(), get(), get(), get(), get(), get(), get()) }

    factory { AttachmentUploaderUseCase(get()) }
    // IdentifyCustomerUseCase is registered here so SendReplyUseCase can resolve it.
    factory { IdentifyCustomerUseCase(get(), get()) }
    factory { SendReplyUseCase(get(), get(), get(), get(), get(), get()) }
    // The reply form's reducer, built new for each form.
    factory { ComposeReplyReducer(get(), get(), get(), get()) }
}
