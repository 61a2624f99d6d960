/*
 * Builds the contact form from the reducer's states and turns the user's input into
 * ContactActions. onCreate wires the buttons and dispatches Reset, and the reducer answers through
 * onState. The first Form state builds the fields once with fillForm, and every Form state
 * refreshes the errors, the Send button and the attachment list. The latest Form is kept in form,
 * and formFieldValues reads it to decide which fields and attachments are sent. Picking a file
 * starts as an AttachmentsAvailable event that opens the system picker, and the chosen uri returns
 * through onActivityResult as AttachmentSelected.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.common.BaseBeaconActivity
import app.contact.form.ContactAction
import app.contact.form.ContactEvent
import app.contact.form.ContactState
import app.mvi2.ReducerViewModel
import app.mvi2.ViewEvent
import app.mvi2.ViewState
import beacon.koin.BeaconKoinModules
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.ui.R
import domain.FormFieldValues
import org.koin.core.parameter.parametersOf
import view.extensions.addAfterTextChangedListener
import view.extensions.makeVisible
import view.extensions.setGone
import view.extensions.setVisibleOrGone

/**
 * The contact form: name, email and subject as the config asks, the message, the beacon's custom
 * fields and up to three attachments. Closing it keeps a draft; sending starts a conversation.
 */
internal class SendMessageActivity : BaseBeaconActivity() {

    /**
     * The reducer is resolved from Koin with the back-navigation flag from the launching intent,
     * which is false when intent() was called without it.
     */
    override val viewModel by lazy {
        ReducerViewModel(getKoin().get<SendMessageReducer> { parametersOf(intent.getBooleanExtra(EXTRA_HOME_IS_BACK_NAV, false)) })
    }

    private val nameInput by lazy { findViewById<EditText>(R.id.messageName) }
    private val emailInput by lazy { findViewById<EditText>(R.id.messageEmail) }
    private val subjectInput by lazy { findViewById<EditText>(R.id.messageSubject) }
    private val messageInput by lazy { findViewById<EditText>(R.id.messageBody) }
    private val sendButton by lazy { findViewById<Button>(R.id.messageSend) }
    private val notice by lazy { findViewById<TextView>(R.id.messageNotice) }
    /**
     * EditTexts of the text-type custom fields, keyed by field id and registered in fillForm so
     * showForm can set their errors; dropdown fields have no entry.
     */
    private val customFieldInputs = mutableMapOf<Int, EditText>()
    /**
     * The latest Form state, or null before the first one arrives; null tells showForm to build
     * the fields and tells onBackPressed there is no draft to save.
     */
    private var form: ContactState.Form? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Koin is started first, since the reducer behind viewModel is looked up in it.
        BeaconKoinModules.start(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_message)
        // Observation starts before the Reset dispatch at the end of onCreate, so the state that
        // Reset produces reaches onState.
        viewModel.observe(this)
        configureNavigation()
        nameInput.hint = stringResolver.nameLabel()
        emailInput.hint = stringResolver.emailLabel()
        subjectInput.hint = stringResolver.subject()
        messageInput.hint = stringResolver.message()
        findViewById<Button>(R.id.messageAttach).apply {
            text = stringResolver.attachAFile()
            setOnClickListener { viewModel.dispatch(ContactAction.PickAttachment) }
        }
        sendButton.text = stringResolver.messageButton()
        // The values are read at click time, so which fields are included follows the Form state
        // current at that moment.
        sendButton.setOnClickListener { viewModel.dispatch(ContactAction.SendMessage(formFieldValues())) }
        findViewById<Button>(R.id.messageRetry).apply {
            text = stringResolver.tryAgain()
            setOnClickListener { viewModel.dispatch(ContactAction.Reset) }
        }
        // Starts loading the form; the outcome arrives as a Form or an InitError state.
        viewModel.dispatch(ContactAction.Reset)
    }

    override fun setupContent() {
        title = stringResolver.sendAMessage()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A draft is saved only once a Form state has been shown. Closing doesn't finish the
        // screen here; it finishes when CloseScreen, Cancelled or GoBack reaches onEvent.
        if (form != null) viewModel.dispatch(ContactAction.SaveForm(formFieldValues()))
        viewModel.dispatch(ContactAction.Close)
    }

    override fun navigateUp(): Boolean {
        // Up takes the same draft-saving path as Back and is reported as handled.
        onBackPressed()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, an empty result or another request code is ignored.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && uri != null) {
            viewModel.dispatch(ContactAction.AttachmentSelected(uri))
        }
    }

    /**
     * Fields the form doesn't show are sent as null, not as their text: with showName false, a
     * typed name still gives name = null, and email is kept only for visitors. With no form loaded
     * yet, no attachments are sent.
     */
    private fun formFieldValues() = FormFieldValues(
        name = nameInput.text.toString().takeIf { form?.contactFormConfigApi?.showName == true },
        email = emailInput.text.toString().takeIf { form?.isVisitor == true },
        subject = subjectInput.text.toString().takeIf { form?.contactFormConfigApi?.showSubject == true },
        message = messageInput.text.toString(),
        attachments = form?.attachments?.values?.map { it.source }.orEmpty()
    )

    override fun onState(state: ViewState) {
        // IdleState disables Send until a later Form state sets it again from formValid.
        when (state) {
            is ContactState.Form -> showForm(state)
            is ContactState.MessageSent -> showSent(state)
            is ViewState.IdleState -> sendButton.isEnabled = false
            is ContactState.InitError -> {
                showNotice(stringResolver.errorMessageForException(state.exception))
                // Loading failed, so the retry button is offered; showForm hides it again.
                findViewById<Button>(R.id.messageRetry).makeVisible()
            }
            is ViewState.ErrorState -> {
                // After a failed action Send is re-enabled only if the current form is valid, and
                // it stays off when no form was loaded.
                sendButton.isEnabled = form?.formValid == true
                showNotice(stringResolver.errorMessageForException(state.exception))
            }
        }
    }

    private fun showForm(form: ContactState.Form) {
        // Fields are filled and listeners added only on the first Form state; without this check,
        // later states would overwrite typed text and add the custom-field views and listeners
        // again.
        if (this.form == null) fillForm(form)
        this.form = form
        findViewById<Button>(R.id.messageRetry).setGone()
        val missing = form.missingFields
        // Each error is set or cleared on every state: takeIf gives null when the field isn't
        // missing, and null removes the error.
        nameInput.error = stringResolver.nameLabel().takeIf { missing.name }
        emailInput.error = stringResolver.emailValidationLabel().takeIf { missing.email }
        subjectInput.error = stringResolver.subject().takeIf { missing.subject }
        messageInput.error = stringResolver.message().takeIf { missing.message }
        // Dropdown ids have no EditText, so the null-safe call skips their error.
        form.customFields.forEach { field ->
            customFieldInputs[field.id]?.error =
                stringResolver.customFieldsRequired(field.name).takeIf { missing.customFields.any { it.id == field.id } }
        }
        sendButton.isEnabled = form.formValid
        val attachmentsView = findViewById<LinearLayout>(R.id.messageAttachments)
        // The list is rebuilt from the file names on each state, and tapping a name asks the
        // reducer to delete that attachment.
        attachmentsView.removeAllViews()
        form.attachments.keys.forEach { fileName ->
            attachmentsView.addView(TextView(this).apply {
                text = fileName
                setOnClickListener { viewModel.dispatch(ContactAction.DeleteAttachment(fileName)) }
            })
        }
    }

    /** A dropdown field's options after an empty choice; the chosen option's id is its value. */
    private fun dropdown(field: CustomField, value: String?) = Spinner(this, Spinner.MODE_DIALOG).apply {
        prompt = field.name
        val emptyChoice = if (field.required) stringResolver.customFieldSelectOption() else stringResolver.customFieldDropdownLeaveBlank()
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, listOf(emptyChoice) + field.options.map { it.label })
        // Position 0 is the empty choice, so option indexes shift by one. indexOfFirst gives -1
        // for a null or unknown value, which lands on 0. If value "7" matches the option at index
        // 2, position 3 is selected.
        setSelection(field.options.indexOfFirst { it.id.toString() == value } + 1)
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 maps to index -1, where getOrNull gives null, so choosing the empty
                // entry sends an empty value.
                val optionId = field.options.getOrNull(position - 1)?.id?.toString().orEmpty()
                viewModel.dispatch(ContactAction.ValidateCustomField(field, CustomFieldValue(field.id, optionId)))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    /** The fields the config asks for, with the prefilled values; each change is validated. */
    private fun fillForm(form: ContactState.Form) {
        findViewById<LinearLayout>(R.id.messageForm).makeVisible()
        notice.setGone()
        // Name and subject follow the form config; email is asked for only from visitors.
        nameInput.setVisibleOrGone(form.contactFormConfigApi.showName)
        emailInput.setVisibleOrGone(form.isVisitor)
        subjectInput.setVisibleOrGone(form.contactFormConfigApi.showSubject)
        findViewById<Button>(R.id.messageAttach).setVisibleOrGone(form.contactFormConfigApi.allowAttachments)
        // Prefilled text is set before the listeners below exist, so filling the fields dispatches
        // no validations.
        nameInput.setText(form.prefill.name)
        emailInput.setText(form.prefill.email)
        subjectInput.setText(form.prefill.subject)
        messageInput.setText(form.prefill.message)
        nameInput.addAfterTextChangedListener { viewModel.dispatch(ContactAction.ValidateName(it.toString())) }
        emailInput.addAfterTextChangedListener { viewModel.dispatch(ContactAction.ValidateEmail(it.toString())) }
        subjectInput.addAfterTextChangedListener { viewModel.dispatch(ContactAction.ValidateSubject(it.toString())) }
        messageInput.addAfterTextChangedListener { viewModel.dispatch(ContactAction.ValidateMessage(it.toString())) }
        val customFieldsView = findViewById<LinearLayout>(R.id.messageCustomFields)
        // Fields whose type is DROPDOWN become spinners, and all others become free-text inputs.
        form.customFields.forEach { field ->
            if (field.type == DROPDOWN) customFieldsView.addView(dropdown(field, form.customFieldValues[field.id]))
            else customFieldsView.addView(EditText(this).apply {
                hint = field.name
                setText(form.customFieldValues[field.id].orEmpty())
                addAfterTextChangedListener {
                    viewModel.dispatch(ContactAction.ValidateCustomField(field, CustomFieldValue(field.id, it.toString())))
                }
                customFieldInputs[field.id] = this
            })
        }
    }

    private fun showSent(state: ContactState.MessageSent) {
        // The result tells the launching screen that a message was sent.
        setResult(RESULT_OK)
        findViewById<LinearLayout>(R.id.messageForm).setGone()
        notice.setGone()
        findViewById<LinearLayout>(R.id.messageSent).makeVisible()
        findViewById<TextView>(R.id.messageSentTitle).text = stringResolver.weAreOnIt()
        findViewById<TextView>(R.id.messageSentText).text = stringResolver.estimatedUsuallyResponse()
        findViewById<Button>(R.id.messageSentPrevious).apply {
            text = "${stringResolver.viewAndUpdateMessage()} ${stringResolver.previousMessages()}"
            setOnClickListener { startActivity(Intent(context, ConversationsActivity::class.java)) }
            // Shown only when the state asks for the previous-messages link.
            setVisibleOrGone(state.showPreviousMessages)
        }
    }

    override fun onEvent(event: ViewEvent) {
        // CloseScreen, Cancelled and GoBack all finish the screen; an attachment error shows the
        // exception's message, or empty text when it has none.
        when (event) {
            is ContactEvent.AttachmentsAvailable -> {
                // Any file type may be picked; the uri returns through onActivityResult under
                // PICK_FILE.
                @Suppress("DEPRECATION")
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_FILE)
            }
            is ContactEvent.AttachmentLimitReached -> showNotice(stringResolver.maxAttachmentsReached())
            is ContactEvent.AttachmentErrorEvent -> showNotice(event.exception.message.orEmpty())
            is ContactEvent.CloseScreen, is ContactEvent.Cancelled, is ViewEvent.GoBack -> finish()
        }
    }

    private fun showNotice(text: String) {
        notice.text = text
        notice.makeVisible()
    }

    companion object {
        private const val EXTRA_HOME_IS_BACK_NAV = "home_is_back_nav"
        private const val PICK_FILE = 4002
        /**
         * The custom-field type that fillForm renders as a spinner.
         */
        private const val DROPDOWN = "dropdown"

        /**
         * Starts this screen; homeIsBackNav travels in the extra that viewModel reads.
         */
        fun intent(context: Context, homeIsBackNav: Boolean = false): Intent =
            Intent(context, SendMessageActivity::class.java).putExtra(EXTRA_HOME_IS_BACK_NAV, homeIsBackNav)
    }
}
