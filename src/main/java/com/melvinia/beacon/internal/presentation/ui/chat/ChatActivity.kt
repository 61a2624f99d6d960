/*
 * Turns ChatViewState into views and user input into ChatAction. Taps, typing and lifecycle
 * callbacks are dispatched to the view model, render draws each state the view model marks for
 * update, and reactTo handles one-shot LocalFileAction effects such as pickers, dialogs and
 * toasts. The header and rating views call back through ChatMotionSceneDelegate, which sets the
 * visible header parts and moves the MotionLayout to its ended state. emailRequired, ratingStarted
 * and the header visibility are kept in the instance state, so a recreated screen looks the same.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.chat2.ChatAction
import app.chat2.ChatViewState
import app.chat2.ChatViewStateUpdate
import app.chat2.EndChatDialogFragment
import app.chat2.LocalFileAction
import app.common.FileSystem
import app.common.LabelResolver
import app.effect.EffectObserver
import app.mvi.MviViewModel
import beacon.koin.BeaconKoinComponent
import beacon.koin.BeaconKoinModules
import chat.rating.ChatRatingView
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderView
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import view.extensions.hideKeyboard
import view.extensions.scrollToEnd
import java.io.File

/**
 * The live chat: header, history and input inside one MotionLayout, with the rating scene at the
 * end. ChatReducer drives it; ChatHeaderView and ChatRatingView bind themselves to it.
 */
internal class ChatActivity : AppCompatActivity(), BeaconKoinComponent,
    EndChatDialogFragment.EndChatDialogListener, ChatMotionSceneDelegate {

    /**
     * Injected under the name CHAT_VIEW_MODEL; its type parameters are the actions it takes, the
     * states it emits and the effects reactTo receives.
     */
    private val viewModel: MviViewModel<ChatAction, ChatViewState, LocalFileAction> by inject(named(CHAT_VIEW_MODEL))
    private val stringResolver: LabelResolver by inject()
    private val foregroundStatusMonitor: ChatActivityForegroundStatusMonitor by inject()

    private lateinit var headerView: ChatHeaderView
    private lateinit var ratingView: ChatRatingView

    private val motionLayout by lazy { findViewById<MotionLayout>(R.id.chatMotionLayout) }
    private val recycler by lazy { findViewById<RecyclerView>(R.id.chatHistoryRecycler) }
    private val input by lazy { findViewById<EditText>(R.id.chatInputMessage) }
    private val attachButton by lazy { findViewById<View>(R.id.chatAttachButton) }

    /**
     * Each history callback turns a tap into an action, except an image tap, which opens its URL
     * in any app that can view it and ignores the second argument.
     */
    private val adapter = ChatHistoryAdapter(
        onOpenAttachment = { viewModel.dispatchAction(ChatAction.OpenAttachment(it)) },
        onRetryAttachment = { viewModel.dispatchAction(ChatAction.ResendFailedAttachment(it.eventId)) },
        onRetryMessage = { viewModel.dispatchAction(ChatAction.ResendFailedMessage(it.id)) },
        onImageTap = { url, _ -> startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))) }
    )

    /**
     * Set by render from the state; while it is true the input takes an email address, so send
     * saves that address and typing isn't reported.
     */
    private var emailRequired = false
    /**
     * Keeps the rating scene to a single opening even when RATE_CHAT is rendered again; it is kept
     * across recreation.
     */
    private var ratingStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Koin starts before super.onCreate and before the lazily injected fields are first read.
        BeaconKoinModules.start(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_chat)
        foregroundStatusMonitor.register(this)

        headerView = ChatHeaderView.create(this, this)
        headerView.setBackClickListener { viewModel.dispatchAction(ChatAction.OnBackPressed) }
        headerView.setExitClickListener { viewModel.dispatchAction(ChatAction.ExitChatClick(false)) }
        ratingView = ChatRatingView.create(this, this)
        // The rating is over (sent, skipped or closed): the kept chat data goes, then the screen.
        ratingView.outputLiveData.observe(this, EffectObserver {
            viewModel.dispatchAction(ChatAction.ClearChat)
            finish()
        })

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        setupInput()

        // State is restored before the view model is bound and before OnCreate, so the first
        // render meets the saved state.
        savedInstanceState?.let {
            headerView.restoreState(it)
            ratingView.restoreState(it)
            viewModel.restoreState(it)
            ratingStarted = it.getBoolean(KEY_RATING_STARTED)
            // The two flags are header avatars, then assigned agent, in the order
            // onSaveInstanceState writes them.
            it.getBooleanArray(KEY_HEADER_SHOWN)?.let { shown -> setHeaderVisibility(shown[0], shown[1]) }
        }
        viewModel.bindLifecycle(this)
        // States with updateUi false are skipped, so only those the view model marks get drawn.
        viewModel.viewState.observe(this) { if (it.updateUi) render(it.viewState) }
        viewModel.effects.observe(this, EffectObserver(::reactTo))
        // Dispatched on every creation, recreation included, with whether the intent said the chat
        // had already ended (false when the extra is absent).
        viewModel.dispatchAction(ChatAction.OnCreate(intent.getBooleanExtra(EXTRA_CHAT_ENDED, false)))
    }

    private fun setupInput() {
        findViewById<View>(R.id.chatSendButton).setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            // Clearing before dispatching fires the text watcher with empty text, so
            // UserStoppedTyping reaches the view model before the message does.
            input.text.clear()
            viewModel.dispatchAction(if (emailRequired) ChatAction.SaveEmail(text) else ChatAction.SendMessage(text))
        }
        attachButton.setOnClickListener { viewModel.dispatchAction(ChatAction.SelectAttachment) }
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // No typing notices are sent while the email is being asked for.
                if (emailRequired) return
                // Every change is reported: an empty field as stopped typing, any other text as
                // typing.
                viewModel.dispatchAction(if (text.isEmpty()) ChatAction.UserStoppedTyping else ChatAction.OnChatTyping)
            }

            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
    }

    private fun render(state: ChatViewState) {
        // The whole event list is handed over on each render, and a non-empty list scrolls to the
        // newest event.
        adapter.events = state.events
        if (state.events.isNotEmpty()) recycler.scrollToEnd()
        emailRequired = state.emailRequired
        input.hint = if (emailRequired) stringResolver.chatEmailHint() else null
        attachButton.visibility = if (state.enableAttachments) View.VISIBLE else View.GONE

        // The header changes only for the kind of update this state carries; other kinds leave it
        // as it is.
        when (state.chatViewStateUpdate) {
            ChatViewStateUpdate.AGENTS_LOADED -> headerView.updateAgents(state.agents)
            ChatViewStateUpdate.AGENT_ASSIGNED -> state.assignedAgent?.let(headerView::assignAgent)
            // An agent leaving and waiting for an agent both show the remaining agents in the
            // header.
            ChatViewStateUpdate.AGENT_LEFT,
            ChatViewStateUpdate.AWAITING_AGENT -> headerView.notifyAgentLeft(state.agents)
            ChatViewStateUpdate.ENDED -> {
                // A chat the user closed before it was under way just closes the screen; any other
                // end shows the ended header and its notice.
                if (state.chatEndedReason is ChatViewState.ChatEndedReason.UserClosedChatNotInProgress) {
                    finish()
                } else {
                    headerView.endChat()
                    showEndNotice(state.chatEndedReason)
                }
            }
            // Opened once: the header ends without animation, the assigned agent goes to the
            // rating view when there is one, and then the rating opens.
            ChatViewStateUpdate.RATE_CHAT -> if (!ratingStarted) {
                ratingStarted = true
                headerView.endChat(shouldAnimate = false)
                state.assignedAgent?.let(ratingView::setAssignedAgent)
                ratingView.dispatchOpenRatingAction()
            }
            else -> Unit
        }
    }

    private fun reactTo(action: LocalFileAction) {
        when (action) {
            // Asks the user to confirm; the answer comes back through onEndChatConfirmed or
            // onHideChatConfirmed.
            LocalFileAction.EndChatConfirmation -> EndChatDialogFragment.create().show(supportFragmentManager, END_CHAT_DIALOG)
            LocalFileAction.ExitChat -> finish()
            // Both effects open the system picker for any type; the result returns in
            // onActivityResult under REQUEST_PICK_ATTACHMENT.
            LocalFileAction.PickAttachment, LocalFileAction.OpenPicker ->
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_PICK_ATTACHMENT)
            LocalFileAction.AttachmentLimitReached -> toast(stringResolver.maxAttachmentsReached())
            LocalFileAction.AttachmentDownloadFailed -> toast(stringResolver.chatDownloadError())
            is LocalFileAction.AttachmentUploadError -> toast(action.exception.message.orEmpty())
            is LocalFileAction.OpenLocalFile -> startActivity(FileSystem.createViewIntent(this, File(action.uri.path!!)))
            // What the reducer pushes when no agents are left to take the new chat.
            LocalFileAction.NoAgentsAvailable -> showNotice(null, stringResolver.chatAvailabilityChangeMessage(), stringResolver.sendAMessage()) {
                // The notice's button leads to sending a message instead.
                startActivity(SendMessageActivity.intent(this))
            }
            else -> Unit
        }
    }

    /** What the end means, as the reducer's reason says; an error or a silent end adds nothing. */
    private fun showEndNotice(reason: ChatViewState.ChatEndedReason?) {
        // UserClosedChat and ChatAbandoned share a heading but differ in message; Default shows
        // the transcript message and the conversations button only when its flags say so.
        when (reason) {
            ChatViewState.ChatEndedReason.UserClosedChat ->
                showNotice(stringResolver.chatEndUnassignedHeading(), stringResolver.chatEndUnassignedDescription())
            ChatViewState.ChatEndedReason.ChatAbandoned ->
                showNotice(stringResolver.chatEndUnassignedHeading(), stringResolver.chatEndWaitingMessage())
            is ChatViewState.ChatEndedReason.Default -> showNotice(
                null,
                stringResolver.chatEndCalloutMessage().takeIf { reason.showEmailTranscriptMessage },
                stringResolver.chatViewConversation().takeIf { reason.showViewConversationButton }
            ) { startActivity(Intent(this, ConversationsActivity::class.java)) }
            else -> Unit
        }
    }

    /** The notice under the header; a null text's view stays hidden, and with none the notice does. */
    private fun showNotice(heading: String?, message: String?, button: String? = null, onButton: () -> Unit = {}) {
        // Each text view gets its text and shows only when it has one; e.g. a null heading, a
        // message and a null button show just the message.
        listOf(R.id.chatNoticeHeading to heading, R.id.chatNoticeMessage to message, R.id.chatNoticeButton to button).forEach { (id, text) ->
            findViewById<TextView>(id).apply { this.text = text; isVisible = text != null }
        }
        // The listener is replaced on every call, so the button runs only the latest notice's
        // action.
        findViewById<View>(R.id.chatNoticeButton).setOnClickListener { onButton() }
        // The notice as a whole hides when all three texts are null.
        findViewById<View>(R.id.chatNotice).isVisible = listOfNotNull(heading, message, button).isNotEmpty()
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only a successful pick that has a uri is sent; a cancelled pick does nothing.
        if (requestCode == REQUEST_PICK_ATTACHMENT && resultCode == RESULT_OK && uri != null) {
            viewModel.dispatchAction(ChatAction.SendSelectedAttachment(uri))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back doesn't finish the screen here; it goes to the view model as OnBackPressed, the
        // same as the header's back button.
        viewModel.dispatchAction(ChatAction.OnBackPressed)
    }

    override fun onResume() {
        super.onResume()
        viewModel.dispatchAction(ChatAction.OnResume)
    }

    override fun onDestroy() {
        // OnDestroy is sent only when the screen is finishing, not when it is destroyed for a
        // configuration change.
        if (isFinishing) viewModel.dispatchAction(ChatAction.OnDestroy)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Each part saves into the same Bundle its restoreState reads in onCreate.
        headerView.saveState(outState)
        ratingView.saveState(outState)
        viewModel.saveState(outState)
        outState.putBoolean(KEY_RATING_STARTED, ratingStarted)
        // The header's avatars and assigned agent, shown again after a recreation.
        outState.putBooleanArray(
            KEY_HEADER_SHOWN,
            booleanArrayOf(findViewById<View>(R.id.headerAvatars).isVisible, findViewById<View>(R.id.assignedAgent).isVisible)
        )
    }

    override fun onEndChatConfirmed() {
        // A confirmed end sends true, while the header's exit button sends false.
        viewModel.dispatchAction(ChatAction.ExitChatClick(true))
    }

    override fun onHideChatConfirmed() {
        // Minimised: the chat goes on without the screen.
        finish()
    }

    override fun onAgentAssigned() {
        // Once an agent is assigned, that agent replaces the avatars.
        setHeaderVisibility(agents = false, assigned = true)
    }

    override fun onAgentLeft(hasAgents: Boolean) {
        // The avatars come back only when agents remain; the assigned agent hides either way.
        setHeaderVisibility(agents = hasAgents, assigned = false)
    }

    override fun showAgents() {
        setHeaderVisibility(agents = true, assigned = false)
    }

    override fun hideAgents() {
        setHeaderVisibility(agents = false, assigned = false)
    }

    override fun onChatEnded() {
        motionLayout.transitionToState(R.id.hs_beacon_chat_header_cs_chat_ended)
    }

    override fun onDismiss() {
        findViewById<View>(R.id.headerCollapsibleSection).visibility = View.GONE
    }

    override fun prepareRatingScene() {
        input.hideKeyboard()
    }

    /**
     * The name's visibility follows the assigned agent's, so two saved flags are enough to restore
     * all three views.
     */
    private fun setHeaderVisibility(agents: Boolean, assigned: Boolean) {
        findViewById<View>(R.id.headerAvatars).visibility = if (agents) View.VISIBLE else View.GONE
        findViewById<View>(R.id.assignedAgent).visibility = if (assigned) View.VISIBLE else View.GONE
        findViewById<View>(R.id.assignedAgentName).visibility = if (assigned) View.VISIBLE else View.GONE
    }

    companion object {
        const val CHAT_VIEW_MODEL = "CV_CHAT"
        /**
         * Read in onCreate and passed on in OnCreate; a missing extra counts as false.
         */
        const val EXTRA_CHAT_ENDED = "EXTRA_CHAT_ENDED"
        private const val KEY_RATING_STARTED = "ChatActivity.ratingStarted"
        private const val KEY_HEADER_SHOWN = "ChatActivity.headerShown"
        private const val END_CHAT_DIALOG = "EndChatDialog"
        private const val REQUEST_PICK_ATTACHMENT = 4701

        /**
         * Opens the chat without EXTRA_CHAT_ENDED, so OnCreate gets false.
         */
        fun intent(context: Context) = Intent(context, ChatActivity::class.java)
    }
}
