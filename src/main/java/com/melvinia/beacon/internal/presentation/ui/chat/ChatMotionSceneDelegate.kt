package com.melvinia.beacon.internal.presentation.ui.chat

/**
 * The chat screen's motion scene as the header and the rating drive it.
 */
internal interface ChatMotionSceneDelegate {
    fun onAgentAssigned()
    fun onAgentLeft(hasAgents: Boolean)
    fun showAgents()
    fun hideAgents()
    fun onChatEnded()
    fun onDismiss()
    fun prepareRatingScene()
}
