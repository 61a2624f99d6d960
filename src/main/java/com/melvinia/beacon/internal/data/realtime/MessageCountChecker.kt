/*
 * Runs a background loop that checks the message count through the use case every
 * waitPeriodInMilli (30 seconds by default), invoking the callback given to start after each
 * successful check. A failure for which handleChatMissingOrIgnore returns true stops the loop; any
 * other failure is logged and retried next cycle.
 */
package com.melvinia.beacon.internal.data.realtime

import logging.AppLogger
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import chat.realtime.usecase.MessageCountCheckerUseCase

internal class MessageCountChecker(
    private val messageCountCheckerUseCase: MessageCountCheckerUseCase,
    private val chatErrorHandler: ChatErrorHandler,
    ioContext: CoroutineContext = Dispatchers.IO,
    private var timer: Job = SupervisorJob(),
    private val waitPeriodInMilli: Long = 30_000
) {
    // Our Coroutine ExceptionHandler catches any errors that occurred inside our coroutine scope
    private val logExceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            AppLogger.e(
                throwable,
                "MessageCountChecker Coroutine ExceptionHandler Caught $throwable"
            )
        }

    /**
     * Exceptions that escape the loop reach logExceptionHandler and are logged.
     */
    private val backgroundScope = CoroutineScope(ioContext + logExceptionHandler)

    private var pusherRefreshCallback: () -> Unit = {}

    private suspend fun recursiveMessageCountCheck() {
        try {
            messageCountCheckerUseCase.checkMessageCount()
            pusherRefreshCallback.invoke()
        } catch (throwable: Throwable) {
            if (chatErrorHandler.handleChatMissingOrIgnore(throwable)) {
                // This cancels the job running this same coroutine, so the loop ends when the
                // delay below throws on cancellation.
                stop()
            } else {
                AppLogger.debug("Ignoring Error checking the message count as we'll try again in soon. ${throwable.message}")
            }
        }
        delay(waitPeriodInMilli)
        recursiveMessageCountCheck()
    }

    fun start(pusherRefresh: () -> Unit) {
        pusherRefreshCallback = pusherRefresh

        // Cancelling the previous job first means calling start twice still leaves just one loop
        // running.
        timer.cancel()
        timer = backgroundScope.launch {
            recursiveMessageCountCheck()
        }
    }

    fun stop() {
        if (timer.isActive) timer.cancel()
    }
}
