/*
 * Lists the customer's conversation previews and opens ConversationActivity for the tapped one. If
 * the datastore already has an email, onCreate loads the first page. Otherwise it shows an email
 * gate whose button dispatches a login with the typed text. A Conversations state hides the gate
 * and replaces the list with page 1. MoreConversations appends its items, and scrolling to the
 * bottom requests page + 1 while more pages exist and nothing is pending.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseBeaconActivity
import app.error.AuthAction
import app.error.ConversationsState
import app.error.PaginationAction
import app.mvi2.ReducerViewModel
import beacon.koin.BeaconKoinModules
import app.mvi2.ViewState
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import ui.conversations.ConversationPreviewAdapter
import view.extensions.makeVisible
import view.extensions.setGone

/**
 * The customer's previous conversations, page by page as the list scrolls; asks for the email
 * first when none is stored.
 */
internal class ConversationsActivity : BaseBeaconActivity() {

    /**
     * Lazy, so Koin has been started in onCreate before the reducer is looked up.
     */
    override val viewModel by lazy { ReducerViewModel(getKoin().get<ConversationsReducer>()) }

    private val adapter by lazy {
        ConversationPreviewAdapter({ startActivity(ConversationActivity.intent(this, it.id)) }, stringResolver)
    }
    private val list by lazy { findViewById<RecyclerView>(R.id.conversationsList) }
    private val message by lazy { findViewById<TextView>(R.id.conversationsMessage) }
    /**
     * The number of the last page shown. It increases only when a further page arrives, so a
     * failed request asks for the same page again.
     */
    private var page = 1
    private var hasMorePages = false
    /**
     * Set before each page request and cleared by showPage or ErrorState, so repeated scroll
     * callbacks send at most one request.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        BeaconKoinModules.start(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversations)
        viewModel.observe(this)
        configureNavigation()
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // For example, after page 1 is shown with hasMorePages true, reaching the bottom
                // dispatches GoToPage(2) once, and the MoreConversations state then sets page to
                // 2.
                if (hasMorePages && !loading && !recyclerView.canScrollVertically(1)) {
                    loading = true
                    viewModel.dispatch(PaginationAction.GoToPage(page + 1))
                }
            }
        })
        // The gate and the list share this screen, and only one of the two paths starts here.
        if (getKoin().get<BeaconDatastore>().hasEmail()) {
            viewModel.dispatch(PaginationAction.Refresh)
        } else {
            showEmailGate()
        }
    }

    override fun setupContent() {
        title = stringResolver.previousMessages()
    }

    private fun showEmailGate() {
        findViewById<TextView>(R.id.emailGateTitle).text = stringResolver.confirmEmailToViewConversations()
        val input = findViewById<EditText>(R.id.emailInput).apply { hint = stringResolver.emailLabel() }
        findViewById<Button>(R.id.emailSubmit).apply {
            text = stringResolver.messageButton()
            // The raw text is sent as typed. A rejected email comes back as
            // ConversationsState.Failure, which marks the input with an error.
            setOnClickListener { viewModel.dispatch(AuthAction.Login(input.text.toString())) }
        }
        findViewById<View>(R.id.emailGate).makeVisible()
    }

    override fun onState(state: ViewState) {
        when (state) {
            is ConversationsState.Conversations -> {
                // The gate is hidden only once conversations actually arrive.
                findViewById<View>(R.id.emailGate).setGone()
                message.setGone()
                page = 1
                showPage(state.convos, state.hasMorePages)
            }
            is ConversationsState.MoreConversations -> {
                page++
                showPage(adapter.currentList + state.convos, state.hasMorePages)
            }
            is ConversationsState.Empty -> showMessage(stringResolver.noPreviousMessagesError())
            is ConversationsState.Failure -> findViewById<EditText>(R.id.emailInput).error = stringResolver.emailValidationLabel()
            is ViewState.ErrorState -> {
                loading = false
                showMessage(stringResolver.errorMessageForException(state.exception))
            }
        }
    }

    /**
     * The list is passed to submitList as a whole, so appending means building currentList plus
     * the new page first.
     */
    private fun showPage(conversations: List<ConversationPreviewApi>, hasMore: Boolean) {
        hasMorePages = hasMore
        loading = false
        adapter.submitList(conversations)
    }

    private fun showMessage(text: String) {
        message.text = text
        message.makeVisible()
    }
}
