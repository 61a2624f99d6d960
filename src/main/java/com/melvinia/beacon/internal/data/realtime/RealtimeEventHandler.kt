/*
 * Turns raw realtime events into chat-side effects. handle passes the event name and payload to
 * the parser and routes the resulting RealtimeEventData by type to one private handler. Each
 * handler does its work in a coroutine launched on a shared background scope, so handle returns
 * before the effect happens. Events tied to a chat id are first checked against the datastore's
 * current chat on the caller's thread and dropped if they belong to another chat. Typing events
 * flagged as notes are dropped too.
 */
package com.melvinia.beacon.internal.data.realtime

import app.chat.data.ChatDatastore
import app.chat.data.ChatRepository
import app.chat.state.ChatState
import app.chat.state.HelpBot
import app.chat.usecase.StartChatUseCase
import logging.AppLogger
import chat.realtime.usecase.AgentTypingUseCase
import chat.realtime.usecase.MessageAddedUseCase
import chat.realtime.usecase.MessageUpdatedUseCase
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RealtimeEventHandler(
    private val chatRepository: ChatRepository,
    private val parser: RealtimeEventParser,
    private val chatState: ChatState,
    private val helpBot: HelpBot,
    private val agentTypingUseCase: AgentTypingUseCase,
    private val messageAddedUseCase: MessageAddedUseCase,
    private val messageUpdatedUseCase: MessageUpdatedUseCase,
    private val chatDatastore: ChatDatastore,
    internal val startChatUseCase: StartChatUseCase,
    ioContext: CoroutineContext = Dispatchers.IO
) {

    /**
     * Parent job of every coroutine launched by this handler, combined into backgroundScope.
     */
    private val job = Job()
    /**
     * Logs any uncaught exception from a launched coroutine rather than leaving it to the thread's
     * default handler.
     */
    private val logExceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            AppLogger.e(throwable, " RealtimeEventHandler CoroutineExceptionHandler Caught ${throwable.message}")
        }
    /**
     * Runs on ioContext, which is Dispatchers.IO unless the caller passes another context.
     */
    private val backgroundScope = CoroutineScope(ioContext + job + logExceptionHandler)

    /**
     * Unlike the other chat events, an agent joining is not checked against the current chat. The
     * agent goes straight to startChatUseCase.
     */
    private fun handleAgentAdded(agent: UserApi) {
        backgroundScope.launch {
            AppLogger.debug("Agent added $agent")
            startChatUseCase(agent)
        }
    }

    /**
     * The bot is told before chatState is reset. A null agent from the repository yields an empty
     * display name.
     */
    private fun handleAgentLeftChat(chatId: String) {
        if (chatDatastore.isCurrentChat(chatId)) {
            backgroundScope.launch {
                val agent = chatRepository.getAgent()
                AppLogger.verbose("Agent left $agent")
                helpBot.onAgentLeft(agent?.displayName.orEmpty())
                chatState.reset()
            }
        }
    }

    /**
     * When isNote is true, typing state is left untouched. Otherwise this sets typing to true, and
     * handleAgentTypingStopped sets it back to false.
     */
    private fun handleAgentTyping(isNote: Boolean) {
        if (!isNote) {
            backgroundScope.launch {
                agentTypingUseCase.setTyping(true)
            }
        }
    }

    /**
     * Same note filter as handleAgentTyping, so a note's stop event never clears typing started by
     * a non-note event.
     */
    private fun handleAgentTypingStopped(isNote: Boolean) {
        if (!isNote) {
            backgroundScope.launch {
                agentTypingUseCase.setTyping(false)
            }
        }
    }

    /**
     * For example, an end event for the current chat that arrives while isChatActive() is false
     * records STALE_UNASSIGNED, whatever reason the event carried.
     */
    private fun handleChatEnded(realtimeEventData: RealtimeEventData.EndChat) {
        if (chatDatastore.isCurrentChat(realtimeEventData.chatId)) {
            backgroundScope.launch {
                val chatEndType =
                    if (chatState.isChatActive()) {
                        realtimeEventData.reason
                    } else {
                        ChatState.ChatEndType.STALE_UNASSIGNED
                    }

                chatState.endChat(chatEndType)
            }
        }
    }

    /**
     * This is not filtered by chat id, so every customer-inactivity event reaches the bot.
     */
    private fun handleInactivityCustomer() {
        backgroundScope.launch {
            helpBot.onInactivityCustomer()
        }
    }

    /**
     * Only the event id is passed on, and only after the current-chat check.
     */
    private fun handleMessageUpdated(eventId: String, chatId: String) {
        if (chatDatastore.isCurrentChat(chatId)) {
            backgroundScope.launch {
                messageUpdatedUseCase.onMessageUpdated(eventId)
            }
        }
    }

    private fun handleMessageAdded(eventId: String, chatId: String) {
        if (chatDatastore.isCurrentChat(chatId)) {
            backgroundScope.launch {
                messageAddedUseCase.onMessageAdded(eventId)
            }
        }
    }

    /**
     * Parsing runs synchronously on the caller's thread. Any result not matched below is only
     * logged and causes no state change.
     */
    fun handle(eventName: String, data: String) {
        val event = parser.parse(eventName, data)

        when (event) {
            is RealtimeEventData.AddMessage ->
                handleMessageAdded(event.eventId, event.chatId)
            is RealtimeEventData.UpdateMessage -> handleMessageUpdated(event.eventId, event.chatId)
            is RealtimeEventData.InactivityCustomer -> handleInactivityCustomer()
            is RealtimeEventData.AgentJoined -> handleAgentAdded(event.agent)
            is RealtimeEventData.EndChat -> handleChatEnded(event)
            is RealtimeEventData.AgentLeft -> handleAgentLeftChat(event.chatId)
            is RealtimeEventData.AgentTyping -> handleAgentTyping(event.isNote)
            is RealtimeEventData.AgentTypingStopped -> handleAgentTypingStopped(event.isNote)
            else -> AppLogger.i("Ignoring realtime Event $event")
        }
    }
}
