/*
 * Turns chat screen actions into view-state changes and one-off LocalFileAction events, using the
 * shared ChatState, the event repository and a set of use cases. On start it observes stored chat
 * events and ChatState updates and feeds each one back through reduce as an action. Every change
 * therefore ends in either setState or pushEvent. Slow work such as loading, creating or sending
 * runs in viewModelScope coroutines. Those coroutines read currentState only when they resume, so
 * each copy builds on whatever was set in the meantime. The end of a chat is settled in one place,
 * notifyChatEnded, which either opens a rating step or clears the stored chat data.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import app.chat.data.ChatEventRepository
import app.chat.data.ChatMapper
import app.chat.model.ChatMediaUi
import app.chat.model.mapEvents
import app.chat.state.ChatState
import app.chat.state.HelpBot
import app.chat2.ChatAction
import app.chat2.ChatViewState
import app.chat2.ChatViewStateUpdate
import app.chat2.LocalFileAction
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.common.mvi.MviReducer
import datastore.BeaconDatastore
import download.DownloadAttachmentUseCase
import app.effect.Effect
import app.effect.EffectObserver
import view.extensions.exhaustive
import app.common.AttachmentHelper
import app.common.LabelResolver
import kotlinx.coroutines.launch
import logging.AppLogger
import app.mvi.MviCoroutineConfig
import app.chat.usecase.ChatValidateEmailUseCase
import app.chat.usecase.ClearChatNotificationUseCase
import app.chat.usecase.CreateChatUseCase
import app.chat.usecase.CustomerTypingUseCase
import app.chat.usecase.HelpBotTypingUseCase
import app.chat.usecase.LoadChatUseCase
import app.chat.usecase.MessageThresholdUseCase
import app.chat.usecase.PostSystemMessageUseCase
import app.chat.usecase.RemoveChatDataUseCase
import app.chat.usecase.SendAttachmentUseCase
import app.chat.usecase.SendChatMessageUseCase
import app.chat.usecase.UserEndsChatUseCase

internal class ChatReducer(
    coroutineConfig: MviCoroutineConfig,
    private val reducerName: String,
    private val chatState: ChatState,
    private val beaconDatastore: BeaconDatastore,
    private val helpBot: HelpBot,
    private val chatEventRepository: ChatEventRepository,
    private val mapper: ChatMapper,
    private val chatEventSynchronizerService: ChatEventSynchronizerService,
    private val createChatUseCase: CreateChatUseCase,
    private val loadChatUseCase: LoadChatUseCase,
    private val sendChatMessageUseCase: SendChatMessageUseCase,
    private val sendAttachmentUseCase: SendAttachmentUseCase,
    private val removeChatDataUseCase: RemoveChatDataUseCase,
    private val userEndsChatUseCase: UserEndsChatUseCase,
    private val customerTypingUseCase: CustomerTypingUseCase,
    private val helpBotTypingUseCase: HelpBotTypingUseCase,
    private val chatValidateEmailUseCase: ChatValidateEmailUseCase,
    private val chatErrorHandler: ChatErrorHandler,
    private val attachmentHelper: AttachmentHelper,
    private val downloadAttachmentUseCase: DownloadAttachmentUseCase,
    private val checkMaxAttachmentsUseCase: MessageThresholdUseCase,
    private val clearChatNotificationUseCase: ClearChatNotificationUseCase,
    private val saveLineItemUseCase: PostSystemMessageUseCase,
    private val stringResolver: LabelResolver
) : MviReducer<ChatAction, ChatViewState, LocalFileAction>(
    coroutineConfig
) {

    override val initialState: ChatViewState
        get() = ChatViewState.EMPTY

    override val storeKey: String
        get() = reducerName

    /**
     * distinctUntilChanged drops an update equal to the one just before it, so a repeated
     * identical ChatStateUpdate is not reduced twice. Each update that passes is wrapped in an
     * Effect for updateObserver.
     */
    private val stateUpdates: LiveData<Effect<ChatState.ChatStateUpdate>> =
        chatState.stateUpdates.distinctUntilChanged().map { Effect(it) }

    /** The end ChatState still holds from an earlier chat; observing hands it over again. */
    private val endedBeforeOpening = chatState.stateUpdates.value as? ChatState.ChatStateUpdate.Ended

    /**
     * Every emission of stored events is sent back through reduce as ChatEventsReceived, including
     * an empty list, which handleChatEvents then ignores.
     */
    private val eventsObserver = Observer<List<ChatEventDao.EventFull>> {
        reduce(ChatAction.ChatEventsReceived(it), currentState)
    }

    private val updateObserver = EffectObserver<ChatState.ChatStateUpdate> {
        reduce(ChatAction.ChatStateUpdateReceived(it), currentState)
    }

    /**
     * previousState is not used; the handlers read currentState when they run, which for launched
     * work is after any suspension.
     */
    override fun reduce(action: ChatAction, previousState: ChatViewState) {
        when (action) {
            is ChatAction.OnCreate -> handleStateRequest(action)
            is ChatAction.ChatStateUpdateReceived -> handleChatStateUpdate(action.update)
            is ChatAction.ChatEventsReceived -> handleChatEvents(action.events)
            is ChatAction.SendMessage -> handleNewMessage(action.message)
            is ChatAction.SaveEmail -> handleNewEmail(action.email)
            is ChatAction.OnDestroy -> sendBeaconClosedEvent()
            is ChatAction.SelectAttachment -> handleSelectAttachment()
            is ChatAction.OpenAttachment -> openAttachment(action.attachment)
            is ChatAction.SendSelectedAttachment -> handleSelectedAttachment(action.fileUri)
            is ChatAction.ResendFailedAttachment -> resendFailedAttachment(action.id)
            is ChatAction.ResendFailedMessage -> resendFailedMessage(action.id)
            is ChatAction.OnChatTyping -> userIsTyping()
            is ChatAction.UserStoppedTyping -> userStoppedTyping()
            is ChatAction.ExitChatClick -> handleEndChatRequest(action.fromBack)
            // Nothing to do on these.
            is ChatAction.OnResume, ChatAction.OpenChat, ChatAction.StartChat -> Unit
            is ChatAction.OnBackPressed -> handleBackPressed(true)
            is ChatAction.ClearChat -> endChatSilently()
        }.exhaustive
    }

    /**
     * Both observers are bound to owner, so they stop with its lifecycle. The synchronizer starts
     * here only if a chat is already active; otherwise a later Connected update starts it. The
     * chat notification is cleared on every start.
     */
    override fun onStart(owner: LifecycleOwner) {
        chatEventRepository.observeChatEvents().observe(owner, eventsObserver)
        stateUpdates.observe(owner, updateObserver)
        if (chatState.isChatActive()) {
            chatEventSynchronizerService.start()
        }
        clearChatNotificationUseCase.clearNotification()
    }

    /**
     * UploadStarted is pushed before validation, so the UI shows progress during the local copy.
     * The local copy's URI is sent together with the document file of the picked URI. Only
     * AttachmentUploadException is caught and turned into an error event; after it,
     * UploadCompleted is not pushed.
     */
    private fun handleSelectedAttachment(uri: Uri) {
        viewModelScope.launch {
            try {
                pushEvent(LocalFileAction.UploadStarted)
                val attachment = attachmentHelper.validateAndMakeLocalCopyOfAttachment(uri)
                sendAttachmentUseCase(attachment.originalUriAsUri, attachmentHelper.getDocumentFile(uri))
                pushEvent(LocalFileAction.UploadCompleted)
            } catch (exception: AttachmentUploadException) {
                pushEvent(LocalFileAction.AttachmentUploadError(exception))
            }
        }
    }

    /**
     * Success opens the downloaded file through its URI; Failure pushes AttachmentDownloadFailed
     * instead.
     */
    private fun openAttachment(attachment: ChatMediaUi) {
        viewModelScope.launch {
            val result = downloadAttachmentUseCase(attachment)
            val action = when (result) {
                is DownloadAttachmentUseCase.Result.Success -> LocalFileAction.OpenLocalFile(result.uri)
                is DownloadAttachmentUseCase.Result.Failure -> LocalFileAction.AttachmentDownloadFailed
            }
            pushEvent(action)
        }
    }

    /**
     * With no active chat the first message creates the chat and is sent as its subject. Checking
     * isCreatingChat means a second message typed while creation is running is sent normally and
     * does not start another chat.
     */
    private fun handleNewMessage(message: String) {
        if (chatState.isChatActive() || currentState.isCreatingChat) {
            sendMessage(message)
        } else {
            createChat(message)
        }
    }

    /**
     * isCreatingChat is set to true before any suspension, which is what handleNewMessage relies
     * on. The help bot shows typing while createChatUseCase.start runs. A failure resets
     * isCreatingChat and lets the error handler decide whether to call reportFatalError. The email
     * path calls this with no message and forceSubjectEvent set to true.
     */
    private fun createChat(
        message: String? = null,
        forceSubjectEvent: Boolean = false
    ) {
        viewModelScope.launch {
            pushEvent(LocalFileAction.ClearAttachments)
            try {
                setState(
                    currentState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.CHAT_CREATION_UPDATE,
                        isCreatingChat = true
                    )
                )
                message?.let { sendChatMessageUseCase.sendMessage(it, ChatEventStatus.SUBJECT) }
                helpBotTypingUseCase(true)
                createChatUseCase.start(forceSubjectEvent)
                helpBotTypingUseCase(false)
                setState(
                    currentState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.CHAT_CREATION_UPDATE,
                        isCreatingChat = false
                    )
                )
            } catch (error: Throwable) {
                setState(
                    currentState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.CHAT_CREATION_UPDATE,
                        isCreatingChat = false
                    )
                )
                chatErrorHandler.handleChatCreationError(error) { reportFatalError(it) }
                helpBotTypingUseCase(false)
            }
        }
    }

    /**
     * Moves the view to ENDED with the throwable kept in the reason; chat data is not cleared
     * here.
     */
    private fun reportFatalError(throwable: Throwable) {
        AppLogger.e(throwable, "ChatReducer unrecoverable exception caught: $throwable")
        setState(currentState.copy(chatViewStateUpdate = ChatViewStateUpdate.ENDED,
            chatEndedReason = ChatViewState.ChatEndedReason.UnrecoverableError(throwable)))
    }

    /**
     * Empty lists are skipped, so the events already shown stay. Once an end reason is set, new
     * events are taken only while the rating step is open. After a plain end the list stops
     * updating.
     */
    private fun handleChatEvents(events: List<ChatEventDao.EventFull>) {
        if (events.isNotEmpty() && (currentState.isRatingChat || !currentState.hasChatEndedReason)) {
            setState(currentState.copy(chatViewStateUpdate = ChatViewStateUpdate.MESSAGE, events = events.mapEvents(mapper)))
        }
    }

    /**
     * A recreated screen whose state is no longer initial does not reload the chat. An ended chat
     * only clears the error.
     */
    private fun handleStateRequest(action: ChatAction.OnCreate) {
        if (action.chatEnded) {
            pushEvent(LocalFileAction.ClearError)
        } else if (currentState == initialState) {
            initChat()
        }
    }

    /**
     * Ends are ignored before any state has been set and after a reason already exists. Because of
     * this, an end reported both by a load result and by an Ended update is handled once.
     * defaultEnded is a lambda, so the datastore is read only by the branches that use it.
     */
    private fun notifyChatEnded(reason: ChatState.ChatEndType) {
        if (currentState != initialState && !currentState.hasChatEndedReason) {
            val defaultEnded = {
                val hasEmail = beaconDatastore.hasEmail()
                ChatViewState.ChatEndedReason.Default(
                    showEmailTranscriptMessage =
                    (hasEmail && beaconDatastore.config().emailTranscriptEnabled),
                    showViewConversationButton =
                    (hasEmail && beaconDatastore.config().messagingEnabled)
                )
            }
            // Name shown in the "chat ended" line item
            var agentName: String? = null
            // For example, STALE_UNASSIGNED gives ChatAbandoned with no agent name. AGENT_END_CHAT
            // gives Default with the assigned agent's display name.
            val endReason = when (reason) {
                ChatState.ChatEndType.STALE_UNASSIGNED ->
                    ChatViewState.ChatEndedReason.ChatAbandoned
                ChatState.ChatEndType.USER_END_CHAT_UNASSIGNED ->
                    ChatViewState.ChatEndedReason.UserClosedChat
                ChatState.ChatEndType.USER_END_CHAT -> {
                    agentName = stringResolver.you()
                    defaultEnded()
                }
                ChatState.ChatEndType.AGENT_END_CHAT -> {
                    agentName = currentState.assignedAgent?.displayName
                    defaultEnded()
                }
                // No line item, end reason or data clearing here; only the no-agents notice is pushed.
                ChatState.ChatEndType.NO_AGENTS_AVAILABLE -> {
                    pushEvent(LocalFileAction.NoAgentsAvailable)
                    return
                }
                else -> defaultEnded()
            }
            // The "chat ended" line item is posted without waiting. agentName stays null for every
            // branch except the user-ended and agent-ended ones.
            viewModelScope.launch {
                saveLineItemUseCase.sendMessage(stringResolver.chatEnded(agentName))
            }

            // Rating happens only when ratings are enabled, the reason is Default and an agent is
            // assigned. For example, an agent ending an assigned chat with ratings on goes to
            // RATE_CHAT and keeps the data. A chat abandoned before assignment clears the data and
            // goes to ENDED.
            if (beaconDatastore.config().ratingsEnabled &&
                endReason is ChatViewState.ChatEndedReason.Default &&
                currentState.assignedAgent != null
            ) {
                setState(
                    currentState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.RATE_CHAT,
                        isRatingChat = true,
                        chatEndedReason = endReason
                    )
                )
            } else {
                clearChatData()
                setState(
                    currentState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.ENDED,
                        chatEndedReason = endReason
                    )
                )
            }
        }
    }

    /**
     * Initial and Started also clear any end reason, so a fresh load replaces an old end. Finished
     * goes through the same end handling as an Ended update.
     */
    private fun handleInitResult(result: LoadChatUseCase.LoadState) {
        when (result) {
            is LoadChatUseCase.LoadState.Initial -> {
                setState(
                    currentState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.AGENTS_LOADED,
                        agents = result.agents,
                        chatEndedReason = null
                    )
                )
            }
            is LoadChatUseCase.LoadState.Started -> {
                setState(
                    currentState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.AGENT_ASSIGNED,
                        assignedAgent = result.assignedAgent,
                        enableAttachments = result.attachmentsEnabled,
                        chatEndedReason = null
                    )
                )
            }
            is LoadChatUseCase.LoadState.Finished -> {
                notifyChatEnded(result.reason)
            }
        }
    }

    /**
     * With no active chat, the data is cleared and the screen ends at once. userEndsChatUseCase
     * runs in both cases; for an active chat this method leaves the view state unchanged.
     */
    private fun handleEndChatRequest(fromBack: Boolean) {
        if (!chatState.isChatActive()) {
            clearChatData()
            setState(currentState.copy(chatViewStateUpdate = ChatViewStateUpdate.ENDED,
                chatEndedReason = ChatViewState.ChatEndedReason.UserClosedChatNotInProgress(fromBack)))
        }

        viewModelScope.launch {
            userEndsChatUseCase()
        }
    }

    /**
     * Ends the view without setting an end reason or posting a line item.
     */
    private fun endChatSilently() {
        clearChatData()
        setState(currentState.copy(chatViewStateUpdate = ChatViewStateUpdate.ENDED))
    }

    /**
     * A valid email starts chat creation with no subject message but with the subject event
     * forced. An invalid one only makes the help bot report it.
     */
    private fun handleNewEmail(email: String) {
        viewModelScope.launch {
            when (chatValidateEmailUseCase(email)) {
                ChatValidateEmailUseCase.ValidationResult.Valid -> {
                    createChat(forceSubjectEvent = true)
                }
                ChatValidateEmailUseCase.ValidationResult.Invalid -> {
                    helpBot.invalidEmail()
                }
            }
        }
    }

    /**
     * Coroutine branches update the state only after the help bot call returns.
     */
    private fun handleChatStateUpdate(update: ChatState.ChatStateUpdate) {
        when (update) {
            is ChatState.ChatStateUpdate.Unknown -> {
                viewModelScope.launch {
                    helpBot.refresh()
                }
            }
            is ChatState.ChatStateUpdate.EmailMissing -> {
                viewModelScope.launch {
                    helpBot.missingEmail()
                    setState(currentState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.MISSING_EMAIL,
                        isCreatingChat = false,
                        emailRequired = true))
                }
            }
            is ChatState.ChatStateUpdate.Connected -> {
                viewModelScope.launch {
                    helpBot.connect()
                    setState(currentState.copy(
                        chatViewStateUpdate = ChatViewStateUpdate.ON_REMOTE,
                        isCreatingChat = false,
                        emailRequired = false))
                }
                // Starts right away, while the ON_REMOTE state waits for helpBot.connect in the
                // coroutine above.
                chatEventSynchronizerService.start()
            }
            is ChatState.ChatStateUpdate.AgentLeft -> {
                // If no agent was assigned, the chat is still waiting for one. If an agent was
                // assigned, that agent left. Either way assignedAgent is cleared.
                val nextState =
                    if (currentState.assignedAgent == null) {
                        ChatViewStateUpdate.AWAITING_AGENT
                    } else {
                        ChatViewStateUpdate.AGENT_LEFT
                    }
                setState(currentState.copy(
                    chatViewStateUpdate = nextState,
                    assignedAgent = null,
                    isCreatingChat = false,
                    emailRequired = false))
            }
            is ChatState.ChatStateUpdate.AgentAssigned -> {
                // Whether attachments are enabled comes from the datastore settings at the time of
                // assignment.
                setState(currentState.copy(
                    chatViewStateUpdate = ChatViewStateUpdate.AGENT_ASSIGNED,
                    assignedAgent = mapper.toAuthorUiFromApi(update.agent),
                    enableAttachments = beaconDatastore.settings().allowAttachments,
                    emailRequired = false))
            }
            is ChatState.ChatStateUpdate.Ended -> {
                // An earlier chat's end is not this screen's: its load decides what it shows.
                if (update === endedBeforeOpening) return
                // Syncing stops before the end is handled, even when notifyChatEnded then ignores
                // it.
                chatEventSynchronizerService.stop()
                notifyChatEnded(update.reason)
            }
            is ChatState.ChatStateUpdate.Closed -> {
                // Only the stored data is removed; the view state is left as it is.
                clearChatData()
            }
        }
    }

    /**
     * An active chat asks for confirmation. With no active chat and no rating step open, the end
     * request runs directly. While rating, back exits the chat.
     */
    private fun handleBackPressed(fromBack: Boolean) {
        val action = when {
            chatState.isChatActive() -> LocalFileAction.EndChatConfirmation
            !currentState.isRatingChat -> {
                handleEndChatRequest(fromBack)
                return
            }
            else -> LocalFileAction.ExitChat
        }
        pushEvent(action)
    }

    /**
     * The closed event is sent only for an active chat, and a failure is only logged.
     */
    private fun sendBeaconClosedEvent() {
        viewModelScope.launch {
            if (!chatState.isChatActive()) {
                return@launch
            }
            try {
                chatEventRepository.sendBeaconClosedEvent()
            } catch (error: Throwable) {
                AppLogger.log("Ignoring error sending beacon close event: ${error.message}")
            }
        }
    }

    /**
     * UploadCompleted is pushed in finally, so it follows every outcome: after UploadStarted,
     * after the limit notice, and after a logged failure. UploadStarted is pushed only once
     * uploadEventById has returned.
     */
    private fun resendFailedAttachment(id: String) {
        viewModelScope.launch {
            try {
                // The attachment limit is checked against the events currently shown. At the limit
                // the limit is reported instead of re-uploading.
                val action = when (checkMaxAttachmentsUseCase.evaluate(currentState.events)) {
                    MessageThresholdUseCase.ThresholdResult.Below -> {
                        chatEventRepository.uploadEventById(id)
                        LocalFileAction.UploadStarted
                    }
                    MessageThresholdUseCase.ThresholdResult.Reached -> LocalFileAction.AttachmentLimitReached
                }
                pushEvent(action)
            } catch (e: Throwable) {
                AppLogger.e(e, "Couldn't send attachment with id: $id. Reason: ${e.message}")
            } finally {
                pushEvent(LocalFileAction.UploadCompleted)
            }
        }
    }

    /**
     * The picker opens only below the attachment limit; at the limit only the notice is pushed.
     */
    private fun handleSelectAttachment() {
        viewModelScope.launch {
            val action = when (checkMaxAttachmentsUseCase.evaluate(currentState.events)) {
                MessageThresholdUseCase.ThresholdResult.Below -> LocalFileAction.PickAttachment
                MessageThresholdUseCase.ThresholdResult.Reached -> LocalFileAction.AttachmentLimitReached
            }
            pushEvent(action)
        }
    }

    /**
     * A failed resend is logged and nothing is pushed to the UI.
     */
    private fun resendFailedMessage(id: String) {
        viewModelScope.launch {
            try {
                chatEventRepository.uploadEventById(id)
            } catch (e: Throwable) {
                AppLogger.e(e, "Couldn't send message with id: $id. Reason: ${e.message}")
            }
        }
    }

    /**
     * The two loads run one after the other, and each result is applied in turn. A later result
     * therefore overwrites the state set by the earlier one. The help bot shows typing across both
     * loads.
     */
    private fun initChat() {
        viewModelScope.launch {
            helpBotTypingUseCase(true)
            handleInitResult(loadChatUseCase.loadChat(true))
            handleInitResult(loadChatUseCase.loadChat(false))
            helpBotTypingUseCase(false)
        }
    }

    /**
     * ClearAttachments is pushed right away and does not wait for the launched send.
     */
    private fun sendMessage(message: String) {
        viewModelScope.launch {
            sendChatMessageUseCase.sendMessage(message)
        }
        pushEvent(LocalFileAction.ClearAttachments)
    }

    /**
     * The clear runs without waiting. Callers set their state right after launching it, before the
     * data is gone.
     */
    private fun clearChatData() {
        viewModelScope.launch {
            removeChatDataUseCase.clearChatData()
        }
    }

    /**
     * The typing signal is sent in a coroutine, so reduce does not wait for it.
     */
    private fun userIsTyping() {
        viewModelScope.launch {
            customerTypingUseCase(true)
        }
    }

    private fun userStoppedTyping() {
        viewModelScope.launch {
            customerTypingUseCase(false)
        }
    }
}
