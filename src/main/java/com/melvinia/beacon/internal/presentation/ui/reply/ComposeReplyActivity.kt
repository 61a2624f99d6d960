/*
 * Drives the reply form through ReplyFormAction dispatches and redraws it from SendReplyResult
 * states. The conversation id comes from the launching intent and goes with loading, sending and
 * closing. The latest Form state is kept so that Send can include its files. Back or Up never
 * finishes directly: it asks the reducer to close with the current text, and the screen finishes
 * only on a DraftSaved event or a Success state.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.common.BaseBeaconActivity
import app.error.ReplyFormAction
import app.mvi2.ReducerViewModel
import beacon.koin.BeaconKoinModules
import app.mvi2.ViewEvent
import app.mvi2.ViewState
import com.melvinia.beacon.ui.R
import replyform.ReplyEvent
import replyform.SendReplyResult
import view.extensions.addAfterTextChangedListener
import view.extensions.makeVisible

/**
 * The reply form of one conversation: a message, up to three attachments, and the draft kept when
 * the screen closes unsent.
 */
internal class ComposeReplyActivity : BaseBeaconActivity() {

    override val viewModel by lazy { ReducerViewModel(getKoin().get<ComposeReplyReducer>()) }

    /**
     * Empty when the intent carries no id.
     */
    private val conversationId by lazy { intent.getStringExtra(EXTRA_CONVERSATION_ID).orEmpty() }
    private val messageInput by lazy { findViewById<EditText>(R.id.replyMessage) }
    private val notice by lazy { findViewById<TextView>(R.id.replyNotice) }
    /**
     * The latest Form state; Send reads its attachments and sends none before the first one
     * arrives.
     */
    private var form: SendReplyResult.Form? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        BeaconKoinModules.start(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_reply)
        viewModel.observe(this)
        configureNavigation()
        messageInput.hint = stringResolver.addYourMessageHere()
        // Every text change is validated, including the draft restored in showForm, because this
        // listener is added before that restore.
        messageInput.addAfterTextChangedListener { viewModel.dispatch(ReplyFormAction.ValidateForm(it.toString())) }
        findViewById<Button>(R.id.replyAttach).apply {
            text = stringResolver.attachAFile()
            setOnClickListener { viewModel.dispatch(ReplyFormAction.PickAttachment) }
        }
        findViewById<Button>(R.id.replySend).apply {
            text = stringResolver.replyAction()
            setOnClickListener {
                val attachments = form?.attachments?.values?.toList().orEmpty()
                viewModel.dispatch(ReplyFormAction.SendReply(conversationId, messageInput.text.toString(), attachments))
            }
        }
        // Loads the form for this conversation; its states arrive in onState.
        viewModel.dispatch(ReplyFormAction.LoadForm(conversationId))
    }

    override fun setupContent() {
        title = stringResolver.replyAction()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Passes the typed text so the reducer can keep it as a draft; the DraftSaved event then
        // finishes the screen.
        viewModel.dispatch(ReplyFormAction.CloseScreen(conversationId, messageInput.text.toString()))
    }

    override fun navigateUp(): Boolean {
        // Up runs the same close path and counts as handled.
        onBackPressed()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only a successful pick under this screen's request code that has a uri is attached.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && uri != null) {
            viewModel.dispatch(ReplyFormAction.AttachmentSelected(uri))
        }
    }

    override fun onState(state: ViewState) {
        when (state) {
            is SendReplyResult.Form -> showForm(state)
            is SendReplyResult.Sending -> findViewById<Button>(R.id.replySend).isEnabled = false
            is SendReplyResult.Success -> finish()
            is SendReplyResult.Failure -> {
                // Failure re-enables Send, which the Sending state turned off.
                findViewById<Button>(R.id.replySend).isEnabled = true
                showNotice(stringResolver.errorMessageForException(state.error))
            }
            is ViewState.ErrorState -> showNotice(stringResolver.errorMessageForException(state.exception))
        }
    }

    private fun showForm(form: SendReplyResult.Form) {
        this.form = form
        // The draft fills only an empty input, so a later Form state doesn't replace text already
        // typed; an empty draft is skipped.
        if (form.originalDraft.isNotEmpty() && messageInput.text.isEmpty()) {
            messageInput.setText(form.originalDraft)
        }
        findViewById<Button>(R.id.replySend).isEnabled = form.sendEnabled
        val attachmentsView = findViewById<LinearLayout>(R.id.replyAttachments)
        // Rebuilt on each state; null file names are skipped, and tapping a name deletes that
        // attachment.
        attachmentsView.removeAllViews()
        form.attachments.keys.filterNotNull().forEach { fileName ->
            attachmentsView.addView(TextView(this).apply {
                text = fileName
                setOnClickListener { viewModel.dispatch(ReplyFormAction.DeleteAttachment(fileName)) }
            })
        }
    }

    override fun onEvent(event: ViewEvent) {
        // EmptyMessage reuses the input's hint as the notice, and DraftSaved finishes the screen,
        // completing the close that Back started.
        when (event) {
            is ReplyEvent.AttachmentsAvailable -> {
                // Any file type may be chosen; the result returns to onActivityResult under
                // PICK_FILE.
                @Suppress("DEPRECATION")
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_FILE)
            }
            is ReplyEvent.AttachmentLimitReached -> showNotice(stringResolver.maxAttachmentsReached())
            is ReplyEvent.UploadFailed -> showNotice(event.exception.message.orEmpty())
            is ReplyEvent.EmptyMessage -> showNotice(stringResolver.addYourMessageHere())
            is ReplyEvent.DraftSaved -> finish()
        }
    }

    private fun showNotice(text: String) {
        notice.text = text
        notice.makeVisible()
    }

    companion object {
        private const val EXTRA_CONVERSATION_ID = "conversation_id"
        private const val PICK_FILE = 4001

        fun intent(context: Context, conversationId: String): Intent =
            Intent(context, ComposeReplyActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId)
    }
}
