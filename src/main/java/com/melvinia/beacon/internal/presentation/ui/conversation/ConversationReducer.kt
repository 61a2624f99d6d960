/*
 * Turns conversation actions into view states and one-off view events for a conversation screen.
 * reduce sends each action to a private handler. The loading handlers launch on the UI context,
 * call use cases on the IO context, and post an Idle or Empty state before the result state.
 * Domain threads are flattened into ThreadUi items, newest first, with each chat transcript
 * expanded into one item per event, and then wrapped as adapter items, with long conversations
 * collapsed. The conversationId stored by the first load is also used to mark threads as read and
 * to clear notifications on resume, so GetConversation has to come first.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import androidx.lifecycle.LifecycleOwner
import app.chat.Author
import app.chat.ConversationUi
import app.chat.ThreadUi
import app.error.ConversationAction
import app.error.ThreadListState
import app.mvi2.ViewAction
import app.mvi2.ViewState
import app.attachment.DownloadThreadAttachmentUseCase
import app.common.ExternalLinkOpener
import usecase.ClearConversationNotificationUseCase
import beacon.conversation.usecase.GetConversationResult
import usecase.GetConversationThreadsResult
import usecase.GetConversationThreadsUseCase
import beacon.conversation.usecase.GetConversationUseCase
import beacon.conversation.usecase.MarkConversationThreadAsReadUseCase
import conversation.AttachmentEvent
import conversation.ConversationAdapterItem
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThread
import com.melvinia.beacon.internal.domain.model.ConversationThreadPreviewApi
import com.melvinia.beacon.internal.domain.model.ConversationType
import com.melvinia.beacon.internal.domain.model.Page
import com.melvinia.beacon.internal.domain.model.ThreadInfo
import com.melvinia.beacon.internal.domain.model.TranscriptEvent
import com.melvinia.beacon.internal.presentation.extensions.formatForConversationTitle
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import logging.AppLogger
import openlink.OpenLinkUseCase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * uiContext and ioContext default to the Main and IO dispatchers and are constructor parameters so
 * another context can be passed in.
 */
internal class ConversationReducer(
    private val getConversationUseCase: GetConversationUseCase,
    private val getConversationThreadsUseCase: GetConversationThreadsUseCase,
    private val markConversationThreadAsReadUseCase: MarkConversationThreadAsReadUseCase,
    private val downloadThreadAttachmentUseCase: DownloadThreadAttachmentUseCase,
    private val clearConversationNotificationUseCase: ClearConversationNotificationUseCase,
    private val externalLinkHandler: ExternalLinkOpener,
    private val openLinkUseCase: OpenLinkUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer() {

    /**
     * Any exception that escapes a coroutine launched in coroutineScope ends up here, is logged,
     * and is shown as an ErrorState instead of being rethrown.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        AppLogger.e(exception, "CoroutineExceptionHandler Caught $exception")
        postViewState(ViewState.ErrorState(exception))
    }
    /**
     * Every launch in this class uses this scope, so every such launch gets the handler above;
     * nothing here cancels the launched work.
     */
    private val coroutineScope = GlobalScope + exceptionHandler
    /**
     * Set only by showConversation; markThreadAsRead and onResume read it, so it must be assigned
     * before either of them runs.
     */
    lateinit var conversationId: String

    private fun showConversation(conversationId: String) {
        coroutineScope.launch(uiContext) {
            // The id is stored before any suspension, so onResume can clear notifications for this
            // conversation even while the fetch is still running.
            this@ConversationReducer.conversationId = conversationId
            clearConversationNotificationUseCase.invoke(this@ConversationReducer.conversationId)
            postViewState(ViewState.IdleState)
            // Only the fetch and the mapping run on ioContext; both postViewState calls stay on
            // uiContext.
            val nextState: ViewState = withContext(ioContext) {
                when (val result = getConversationUseCase.invoke(conversationId)) {
                    is GetConversationResult.Success ->
                        ThreadListState.Conversation(buildConversationState(result.conversation, result.hasDraft))
                    is GetConversationResult.Failure ->
                        ThreadListState.ThreadListError(result.error)
                }
            }
            postViewState(nextState)
        }
    }

    private fun mapThreadToItem(thread: ConversationThread): ThreadUi {
        // A thread with no creator is shown as the bot, a thread the user wrote is shown as the
        // customer, and any other thread is shown as an agent with that creator's initials, name
        // and image.
        val author = when {
            thread.createdBy == null -> Author.Bot
            thread.createdBy.isSelf -> Author.Customer
            else -> Author.Agent(
                thread.createdBy.initials,
                thread.createdBy.name, thread.createdBy.image
            )
        }
        return ThreadUi(
            thread.id,
            thread.body.orEmpty(),
            author,
            thread.createdAt,
            thread.attachments,
            customerViewed = if (author != Author.Customer) thread.customerViewed else true
        )
    }

    private fun mapPreviewToItem(preview: ConversationThreadPreviewApi): ThreadUi {
        val author = when {
            preview.createdBy == null -> Author.Bot
            preview.createdBy.isSelf -> Author.Customer
            else -> Author.Agent(
                preview.createdBy.initials,
                preview.createdBy.name, preview.createdBy.image
            )
        }
        return ThreadUi(
            preview.id ?: "",
            preview.preview,
            author,
            preview.createdAt,
            emptyList(),
            customerViewed = true
        )
    }

    private fun mapTranscriptEventToItem(
        event: TranscriptEvent,
        threadId: String,
        agents: List<BeaconAgent>
    ): ThreadUi {
        val author = when {
            event.author.isSelf -> Author.Customer
            else -> {
                // The agent is looked up by id in the transcript's agent list; if no agent
                // matches, the non-null assertion throws, and the exception handler turns that
                // into an ErrorState.
                val agent = agents.find { it.id == event.author.id }!!
                Author.Agent(
                    agent.initials,
                    agent.name,
                    agent.image
                )
            }
        }
        // Every event in a transcript gets the id of its parent chat thread, so several items can
        // share one thread id.
        return ThreadUi(
            threadId,
            event.body.orEmpty(),
            author,
            event.createdAt,
            event.attachments,
            customerViewed = true
        )
    }

    private fun buildConversationState(
        conversation: ConversationApi,
        hasDraft: Boolean
    ): ConversationUi {
        // The first thread's creation time sets the title in threadInfo and is also the fallback
        // subject below.
        val createdAt = conversation.firstThread.createdAt
        val threadInfo = ThreadInfo(
            id = conversation.id,
            title = createdAt.formatForConversationTitle()
        )
        // The flat list is worked out first so hasMoreThreads can be based on the loaded threads,
        // while buildItems may still collapse it.
        val threads: List<ThreadUi> = mapThreads(conversation.threads)
        val hasMoreThreads: Boolean = Page.Utils.hasMorePages(
            conversation.threadCount,
            conversation.threads.size
        )
        val subject = if (!conversation.subject.isNullOrBlank()) {
            conversation.subject
        } else {
            // Conversation does not have a subject, so the date/time is used instead
            createdAt.formatForConversationTitle()
        }
        return ConversationUi(
            subject = subject,
            threadInfo = threadInfo,
            threads = buildItems(
                threads = threads,
                firstThread = conversation.firstThread,
                threadCount = conversation.threadCount
            ),
            hasDraft = hasDraft,
            hasMoreThreads = hasMoreThreads,
            linkedArticleIds = conversation.linkedArticleIds
        )
    }

    /**
     * Threads are ordered newest first by their own createdAt, and each chat's events are then
     * ordered newest first within that thread's place in the list. MESSAGE threads become one item
     * each, CHAT threads become one item per transcript event, a chat with no transcript adds
     * nothing, and other types are dropped.
     */
    private fun mapThreads(items: List<ConversationThread>, isFirstPage: Boolean = true): MutableList<ThreadUi> {
        val threads = mutableListOf<ThreadUi>()
        items
            .sortedByDescending { it.createdAt }
            .forEach { item ->
                when (item.type) {
                ConversationType.MESSAGE -> {
                    threads.add(mapThreadToItem(item))
                }
                ConversationType.CHAT -> {
                    item.transcript?.let { transcript ->
                        val agents = transcript.agents
                        val events = transcript.events.sortedByDescending { it.createdAt }

                        events.forEach { transcriptEvent ->
                            val threadItem = mapTranscriptEventToItem(
                                transcriptEvent,
                                item.id,
                                agents
                            )
                            threads.add(threadItem)
                        }
                    }
                }
                else -> { }
            }
        }

        // Because the list is newest first, index 0 is the latest message; later pages hold only
        // older threads, so they skip this flag.
        if (isFirstPage && threads.isNotEmpty()) {
            // the most recent thread should be marked as last message
            threads[0] = threads[0].copy(
                isLastMessage = true // only the first page holds the most recent thread
            )
        }
        return threads
    }

    // With 20 or more threads, only the five most recent are shown, followed by a
    // "show more" item holding the rest and the first thread of the conversation.
    private fun buildItems(
        threads: List<ThreadUi>,
        firstThread: ConversationThread? = null,
        threadCount: Int = 0
    ): MutableList<ConversationAdapterItem> = if (
        firstThread == null || threads.size
            .coerceAtLeast(threadCount) < 20
    ) {
        sendViewEvent(AttachmentEvent.DownloadCancelled)
        threads.map { ConversationAdapterItem.Thread(it) }.toMutableList()
    } else {
        sendViewEvent(AttachmentEvent.DownloadStarted)
        val collapsedThreads = mutableListOf<ConversationAdapterItem>()
        val hiddenThreads = mutableListOf<ConversationAdapterItem.Thread>()
        // For example, 12 items give 5 visible items, a ShowMore holding the other 7, and then the
        // first thread mapped again at the bottom.
        threads.map { ConversationAdapterItem.Thread(it) }
            .forEachIndexed { index, thread ->
                if (index < 5) collapsedThreads.add(thread) else hiddenThreads.add(thread)
            }
        collapsedThreads.add(ConversationAdapterItem.ShowMore(hiddenThreads))
        collapsedThreads.add(ConversationAdapterItem.Thread(mapThreadToItem(firstThread)))

        collapsedThreads
    }

    private fun markThreadAsRead(threadId: String) {
        // Uses the stored conversationId rather than one from the action; if no conversation has
        // been loaded, the lateinit access throws inside the coroutine and is reported through the
        // exception handler.
        coroutineScope.launch(ioContext) {
            markConversationThreadAsReadUseCase.invoke(conversationId, threadId)
        }
    }

    private fun loadMoreThreads(conversationId: String, page: Int) {
        coroutineScope.launch(uiContext) {
            // The next page goes through buildItems without firstThread, so it is never collapsed
            // and stays a flat list of Thread items.
            postViewState(ViewState.EmptyState)
            val nextState: ViewState = withContext(ioContext) {
                when (
                    val result = getConversationThreadsUseCase.invoke(conversationId, page)
                ) {
                    is GetConversationThreadsResult.Success -> {
                        ThreadListState.MoreThreads(
                            buildItems(
                                threads = mapThreads(result.page.items, isFirstPage = false)
                            ),
                            result.hasMoreThreads
                        )
                    }
                    is GetConversationThreadsResult.Failure -> {
                        // A failure here is posted as a fatal error state, while a failed first
                        // load in showConversation is posted as ThreadListError.
                        ViewState.FatalErrorState(result.error)
                    }
                }
            }
            postViewState(nextState)
        }
    }

    private fun downloadAttachment(conversationId: String, attachment: BeaconAttachment) {
        // The downloading event is sent right away on the caller's thread, before any IO starts.
        sendViewEvent(AttachmentEvent.DownloadingThreadAttachment(attachment.filename))

        coroutineScope.launch(ioContext) {
            // runCatching handles every download failure by sending DownloadAttachmentError with
            // the file name, so these failures never reach the exception handler.
            runCatching {
                val file = downloadThreadAttachmentUseCase.download(conversationId, attachment)
                sendViewEvent(AttachmentEvent.ShowDownloadedFile(file))
            }.onFailure {
                sendViewEvent(
                    AttachmentEvent.DownloadAttachmentError(
                        attachment.filename
                    )
                )
            }
        }
    }

    private fun handleLink(url: String, linkedArticleUrls: Map<String, String>) {
        // Runs on the caller's thread with no coroutine. The use case chooses between opening an
        // article screen, handing the URL to the external opener, or reporting an invalid link.
        when (val result = openLinkUseCase.resolve(url, linkedArticleUrls)) {
            is OpenLinkUseCase.Result.Article -> sendViewEvent(AttachmentEvent.OpenArticle(result.articleId))
            is OpenLinkUseCase.Result.ExternalLink -> externalLinkHandler.openUrl(result.url)
            is OpenLinkUseCase.Result.CloseScreen -> sendViewEvent(AttachmentEvent.InvalidLinkTapped)
        }
    }

    override fun reduce(action: ViewAction, previousState: ViewState) {
        // Actions that need IO only launch work here and return at once; their states are posted
        // later from the coroutines.
        when (action) {
            is ConversationAction.GetConversation -> {
                showConversation(action.conversationId)
            }
            is ConversationAction.GetMoreConversationThreads -> {
                loadMoreThreads(action.conversationId, action.page)
            }
            is ConversationAction.ThreadRead -> {
                markThreadAsRead(action.threadId)
            }
            is ConversationAction.ConversationStart -> {
                sendViewEvent(AttachmentEvent.DownloadCancelled)
            }
            is ConversationAction.DownloadThreadAttachment -> {
                downloadAttachment(action.conversationId, action.attachment)
            }
            is ConversationAction.LinkClicked -> {
                handleLink(action.url, action.linkedArticleUrls)
            }
            else -> {
                // Any action not listed above just posts ContentState.
                postViewState(ViewState.ContentState)
            }
        }
    }

    /* LifecycleObserver implementation */
    override fun onResume(owner: LifecycleOwner) {
        // The check lets onResume run before the first GetConversation without touching the unset
        // lateinit property.
        if (this::conversationId.isInitialized) {
            clearConversationNotificationUseCase.invoke(conversationId)
        }
    }

    companion object
}
