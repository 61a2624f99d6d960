/*
 * Tracks whether the observed lifecycle owner sits between onResume and onPause by registering
 * itself as an observer and flipping a flag that callers read through isInForeground.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.AppLogger

internal class ChatActivityForegroundStatusMonitor : DefaultLifecycleObserver {
    /**
     * Stays false from construction until the first onResume after register.
     */
    private var inForeground = false

    fun register(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun isInForeground() = inForeground

    override fun onPause(owner: LifecycleOwner) {
        inForeground = false
        AppLogger.logger.debug("ChatActivity in background")
    }

    override fun onResume(owner: LifecycleOwner) {
        inForeground = true
        AppLogger.logger.debug("ChatActivity in foreground")
    }
}
