/*
 * Turns three actions into background loads whose results become view states: refresh and page
 * requests run ShowPreviousMessagesUseCase, and login runs ShowPreviousMessagesForEmailUseCase
 * with the email. executeUseCase launches each load on ioContext in a GlobalScope that carries
 * ExceptionHandler. Each load posts a placeholder state and then the use case's result. A caught
 * Exception becomes ErrorState, and anything that escapes goes to ExceptionHandler, which also
 * posts ErrorState.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import beacon.conversation.usecase.ShowPreviousMessagesForEmailUseCase
import app.conversations.ShowPreviousMessagesUseCase
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import app.mvi2.ViewState
import app.mvi2.ViewAction
import app.error.PaginationAction
import app.error.AuthAction
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

internal class ConversationsReducer constructor(
    private val showPreviousMessagesUseCase: ShowPreviousMessagesUseCase,
    private val showPreviousMessagesForEmailUseCase: ShowPreviousMessagesForEmailUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer() {
    /**
     * Passing this lets the handler post ErrorState back into this reducer; adding it to scope
     * attaches it to every launch made here.
     */
    private val exceptionHandler = ExceptionHandler(this)
    private val scope = GlobalScope + exceptionHandler

    /**
     * previousState is never read, because each branch starts a fresh load; actions other than
     * these three do nothing.
     */
    override fun reduce(action: ViewAction, previousState: ViewState) {
        when (action) {
            is PaginationAction.Refresh -> {
                showPreviousMessages()
            }
            is PaginationAction.GoToPage -> {
                showMorePreviousMessages(action.page)
            }
            is AuthAction.Login -> {
                setLogin(action.email)
            }
        }
    }

    /**
     * Exceptions from the operation go to onError. Throwables that are not Exceptions, and
     * failures inside onError itself, reach ExceptionHandler instead.
     */
    private fun executeUseCase(operation: suspend () -> Unit, onError: (error: Exception) -> Unit) {
        scope.launch(ioContext) {
            try {
                operation.invoke()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    private fun showPreviousMessages() {
        executeUseCase(
            {
                // Two posts per run: IdleState before the call, then whatever state the use case
                // returns.
                postViewState(ViewState.IdleState)
                postViewState(showPreviousMessagesUseCase())
            },
            {
                postViewState(ViewState.ErrorState(it))
            }
        )
    }

    private fun setLogin(email: String) {
        executeUseCase(
            {
                postViewState(ViewState.IdleState)
                // Same two-post sequence as refresh, but the use case is given the email from
                // AuthAction.Login.
                postViewState(showPreviousMessagesForEmailUseCase(email))
            },
            {
                postViewState(ViewState.ErrorState(it))
            }
        )
    }

    private fun showMorePreviousMessages(page: Int) {
        executeUseCase(
            {
                // Paging posts EmptyState first, while refresh and login post IdleState; a failed
                // page is an ErrorState, like theirs.
                postViewState(ViewState.EmptyState)
                // The page number from GoToPage is passed to the use case unchanged.
                postViewState(showPreviousMessagesUseCase(page))
            },
            {
                postViewState(ViewState.ErrorState(it))
            }
        )
    }
}
