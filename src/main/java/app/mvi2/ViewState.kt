/*
 * States a view can show, including error states that carry an exception.
 */
package app.mvi2

import logging.AppLogger
import kotlinx.coroutines.CancellationException

interface ViewState {
  object EmptyState : ViewState
  object IdleState : ViewState
  object LoadingState : ViewState
  object ContentState : ViewState
  open class ErrorState(
    val exception: Throwable
  ) : ViewState {
    /**
     * Every error state, fatal ones included, logs its exception when created.
     */
    init {
      AppLogger.log(exception)
    }

    fun isCancellation(): Boolean {
      return exception is CancellationException
    }
  }

  class FatalErrorState(error: Throwable) : ErrorState(error)
}
