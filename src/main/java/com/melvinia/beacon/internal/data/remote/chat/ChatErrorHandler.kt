/*
 * Routes exceptions from chat network calls to a reaction on the shared ChatState or HelpBot. A
 * 401 during chat creation resets the state, and a 404 ends the chat as an agent-ended chat. Other
 * ChatApiThrowable or IOException failures make the help bot send its fallback. What happens to
 * any other exception depends on the method: creation hands it to a callback,
 * handleChatMissingOrIgnore logs it and returns false, and handleError does nothing with it.
 */
package com.melvinia.beacon.internal.data.remote.chat

import app.chat.state.ChatState
import app.chat.state.HelpBot
import java.io.IOException
import logging.AppLogger

internal class ChatErrorHandler(
    private val chatState: ChatState,
    private val helpBot: HelpBot
) {

    /**
     * Resets the 'chatState' when unauthorized, falls back to the help bot on other API or I/O errors
     * and hands any other exception to [unrecoverableErrorAction].
     */
    suspend fun handleChatCreationError(
        exception: Throwable,
        unrecoverableErrorAction: (error: Throwable) -> Unit
    ) {
        when (exception) {
            is ChatApiThrowable -> {
                if (exception.isUnauthorized) {
                    chatState.reset()
                } else {
                    handleGeneralErrorWithHelpBot()
                }
            }
            is IOException -> {
                handleGeneralErrorWithHelpBot()
            }
            else -> unrecoverableErrorAction(exception)
        }
    }

    /**
     * Returns true only when a 404 ended the chat, so the caller can tell that case apart from a
     * logged, ignored error; every other exception, including a non-404 API error, is only logged.
     */
    fun handleChatMissingOrIgnore(exception: Throwable): Boolean {
        return if (exception is ChatApiThrowable && exception.isMissing) {
            chatState.endChat(ChatState.ChatEndType.AGENT_END_CHAT)
            true
        } else {
            AppLogger.error(exception, "Ignored Error ${exception.message}")
            false
        }
    }


    suspend fun handleError(exception: Throwable) {
        when (exception) {
            is ChatApiThrowable -> if (exception.isMissing) {
                chatState.endChat(ChatState.ChatEndType.AGENT_END_CHAT)
            } else {
                handleGeneralErrorWithHelpBot()
            }
            is IOException -> {
                handleGeneralErrorWithHelpBot()
            }
        }
    }

    private suspend fun handleGeneralErrorWithHelpBot() {
        helpBot.sendFallback()
    }
}
