/*
 * Shows one conversation through ConversationAdapter, fed by a ReducerViewModel. onStart asks for
 * the conversation. The resulting state resets paging and replaces the list, while later pages are
 * appended to the adapter's current list. Reaching the bottom of the list, or expanding a ShowMore
 * row, requests page + 1, but only while the last state reported more threads and no request is
 * pending. Every unviewed thread that is shown is reported read. Attachment and link events open
 * files or articles, or put text in the message view.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseBeaconActivity
import app.common.FileSystem
import app.error.ConversationAction
import app.error.ThreadListState
import app.mvi2.ReducerViewModel
import beacon.koin.BeaconKoinModules
import app.mvi2.ViewEvent
import app.mvi2.ViewState
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import com.melvinia.beacon.ui.R
import conversation.AttachmentEvent
import conversation.ConversationAdapter
import conversation.ConversationAdapterItem
import view.extensions.makeVisible
import view.extensions.setGone

/**
 * One conversation's threads, newest first, with older pages loaded on demand and a reply button.
 */
internal class ConversationActivity : BaseBeaconActivity() {

    /**
     * Lazy, so the reducer is resolved from Koin on first use, after onCreate has started the Koin
     * modules.
     */
    override val viewModel by lazy { ReducerViewModel(getKoin().get<ConversationReducer>()) }

    /**
     * A missing extra gives an empty id, which is still passed to every action.
     */
    private val conversationId by lazy { intent.getStringExtra(EXTRA_CONVERSATION_ID).orEmpty() }
    /**
     * The adapter's callbacks send attachment downloads and link taps to the reducer, and route
     * ShowMore expansion to showMore.
     */
    private val adapter by lazy {
        ConversationAdapter(
            conversationId,
            { attachment, id -> viewModel.dispatch(ConversationAction.DownloadThreadAttachment(id, attachment)) },
            { position, hiddenItems -> showMore(position, hiddenItems) },
            stringResolver,
            { url, linkedArticleIds -> viewModel.dispatch(ConversationAction.LinkClicked(url, linkedArticleIds)) }
        )
    }
    private val message by lazy { findViewById<TextView>(R.id.conversationMessage) }
    /**
     * The number of the last page received. It resets to 1 on a fresh conversation and increases
     * only when a further page arrives.
     */
    private var page = 1
    private var hasMoreThreads = false
    /**
     * Set before a page request is dispatched and cleared by showThreads or an error, so repeated
     * scroll callbacks cannot send duplicate requests.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Koin is started before anything else here so that the later getKoin() lookups can
        // resolve.
        BeaconKoinModules.start(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversation)
        viewModel.observe(this)
        configureNavigation()
        findViewById<RecyclerView>(R.id.threadsList).apply {
            layoutManager = LinearLayoutManager(this@ConversationActivity)
            adapter = this@ConversationActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // While any ShowMore placeholder remains, reaching the end does not page.
                    // Older threads then load through showMore when the user expands it.
                    // canScrollVertically(1) is false once the bottom is reached.
                    val collapsed = this@ConversationActivity.adapter.currentList.any { it is ConversationAdapterItem.ShowMore }
                    if (!collapsed && !recyclerView.canScrollVertically(1)) loadMoreThreads()
                }
            })
        }
        findViewById<Button>(R.id.replyButton).apply {
            text = stringResolver.replyAction()
            setOnClickListener { startActivity(ComposeReplyActivity.intent(this@ConversationActivity, conversationId)) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from the reply screen reloads the conversation from
        // the first page.
        viewModel.dispatch(ConversationAction.GetConversation(conversationId))
    }

    override fun setupContent() {
    }

    /**
     * Swaps the ShowMore item at this position for its hidden threads, then asks for the next
     * page, which loadMoreThreads drops unless more threads exist and no request is pending.
     */
    private fun showMore(position: Int, hiddenItems: List<ConversationAdapterItem>) {
        adapter.replaceRange(position, hiddenItems)
        loadMoreThreads()
    }

    /**
     * For example, after the first page, page is 1 and page 2 is requested. The MoreThreads state
     * then sets page to 2.
     */
    private fun loadMoreThreads() {
        if (hasMoreThreads && !loading) {
            loading = true
            viewModel.dispatch(ConversationAction.GetMoreConversationThreads(conversationId, page + 1))
        }
    }

    override fun onState(state: ViewState) {
        when (state) {
            is ThreadListState.Conversation -> {
                title = state.conversation.subject
                // A full conversation restarts paging, so the next request is for page 2.
                page = 1
                adapter.linkedArticleIds = state.conversation.linkedArticleIds
                showThreads(state.conversation.threads, state.conversation.hasMoreThreads)
            }
            is ThreadListState.MoreThreads -> {
                page++
                showThreads(adapter.currentList + state.threads, state.hasMoreThreads)
            }
            is ViewState.ErrorState -> {
                // Clearing the flag lets a later scroll or expansion retry the same page number,
                // because page was not advanced.
                loading = false
                showMessage(stringResolver.errorMessageForException(state.exception))
            }
        }
    }

    /**
     * ThreadRead goes out for every thread in the given list whose customerViewed is false, on
     * each call, including threads from earlier pages.
     */
    private fun showThreads(threads: List<ConversationAdapterItem>, hasMore: Boolean) {
        hasMoreThreads = hasMore
        loading = false
        adapter.submitList(threads)
        threads.filterIsInstance<ConversationAdapterItem.Thread>()
            .filter { !it.item.customerViewed }
            .forEach { viewModel.dispatch(ConversationAction.ThreadRead(it.item.id)) }
    }

    override fun onEvent(event: ViewEvent) {
        when (event) {
            is AttachmentEvent.DownloadingThreadAttachment ->
                showMessage(stringResolver.attachmentDownloadingPleaseWait(event.fileName))
            is AttachmentEvent.ShowDownloadedFile -> {
                // Hides any "downloading" message before the file viewer opens.
                message.setGone()
                startActivity(FileSystem.createViewIntent(this, event.downloadedFile))
            }
            is AttachmentEvent.DownloadAttachmentError ->
                showMessage(stringResolver.downloadingAttachmentError(event.fileName))
            is AttachmentEvent.OpenArticle -> startActivity(
                Intent(this, ArticleActivity::class.java).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, event.articleId)
            )
            is AttachmentEvent.InvalidLinkTapped -> showMessage(stringResolver.invalidLinkTapped())
        }
    }

    private fun showMessage(text: String) {
        message.text = text
        message.makeVisible()
    }

    companion object {
        private const val EXTRA_CONVERSATION_ID = "conversation_id"

        /**
         * Builds the intent that carries the id which conversationId later reads.
         */
        fun intent(context: Context, conversationId: String): Intent =
            Intent(context, ConversationActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId)
    }
}
