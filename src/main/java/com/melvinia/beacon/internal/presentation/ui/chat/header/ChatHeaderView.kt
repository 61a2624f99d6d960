/*
 * Drives the chat header inside the activity's MotionLayout through an injected MVI view model.
 * Public methods turn chat updates into ChatHeaderAction dispatches. The reducer's state comes
 * back through render, which fills in text and avatars for each stage. Its events arrive in
 * reactTo and are forwarded to the motion scene delegate for transitions. Construction goes
 * through create, which calls bind with the activity once init has wired buttons, theming, the
 * keyboard observer and an early dismiss check.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LifecycleObserver
import app.chat.model.AuthorUi
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderStage
import chatheader.ChatHeaderState
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatMotionSceneDelegate
import com.melvinia.beacon.ui.R
import beacon.koin.BeaconKoinComponent
import view.extensions.applyTextTint
import view.extensions.isFinishingCompat
import view.extensions.setTintedDrawable
import keyboard.onKeyboardVisibilityChanged
import logging.AppLogger
import app.mvi.MviView
import app.mvi.MviViewModel
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import app.common.BeaconColors
import app.common.LabelResolver

internal class ChatHeaderView private constructor(
    override val containerView: MotionLayout,
    private val motionSceneDelegate: ChatMotionSceneDelegate
) :
    MviView<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>,
    BeaconKoinComponent,
    LifecycleObserver {
    companion object {
        fun create(
            chatActivity: ChatActivity,
            motionSceneDelegate: ChatMotionSceneDelegate
        ): ChatHeaderView {
            // The activity's content view must already contain chatMotionLayout, because the
            // lookup result is passed as a non-null container.
            val containerView = chatActivity.findViewById<MotionLayout>(R.id.chatMotionLayout)
            return ChatHeaderView(
                containerView = containerView,
                motionSceneDelegate = motionSceneDelegate
            ).apply {
                // bind runs after construction, so the init block has already executed by this
                // point.
                this.bind(chatActivity)
            }
        }
    }

    /**
     * Resolved lazily from Koin using the CV_CHAT_HEADER qualifier, so it is first created on
     * first access.
     */
    override val viewModel: MviViewModel<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent> by inject(
        named("CV_CHAT_HEADER")
    )

    private val theme: BeaconColors by inject()

    private val stringResolver: LabelResolver by inject()

    /**
     * The Activity casts below succeed only when the container's context is the activity itself.
     */
    private val context: Context = containerView.context

    init {
        containerView.findViewById<ImageView>(R.id.btnBack).apply {
            contentDescription = stringResolver.chatEndOptionEndChat()
            // The field initializers below run after this init block, but the lambdas read the
            // listener fields only at click time. A listener set later still takes effect, and a
            // null listener makes the click do nothing.
            setOnClickListener { backClickListener?.invoke(it) }
        }

        containerView.findViewById<ImageView>(R.id.btnExit).apply {
            contentDescription = stringResolver.chatEndOptionEndChat()
            setOnClickListener { exitClickListener?.invoke(it) }
        }

        containerView.findViewById<AgentsView>(R.id.headerAvatars).apply {
            setConfig(AgentsView.Config.AdaptiveMode.HEADER)
        }

        applyTheme()
        observeKeyboard()
        // If the activity is already finishing, this dispatches Dismiss right away. The reducer
        // turns that into a Dismiss event, which ends in motionSceneDelegate.onDismiss.
        closeIfFinishing()
    }

    /**
     * Both fields start as null and are replaced only through the setters.
     */
    private var backClickListener: ((View) -> Unit)? = null
    private var exitClickListener: ((View) -> Unit)? = null

    private fun dispatchClose() {
        viewModel.dispatchAction(ChatHeaderAction.Dismiss)
    }

    private fun closeIfFinishing() {
        // A context that is not an Activity skips the check entirely.
        if ((context as? Activity)?.isFinishingCompat() == true) {
            dispatchClose()
        }
    }

    private fun observeKeyboard() {
        (context as? Activity)?.let { activity ->
            activity.onKeyboardVisibilityChanged { isVisible ->
                if (isVisible) {
                    // Only the keyboard becoming visible triggers a dismiss; hiding it is ignored.
                    dispatchClose()
                }
            }
        }
    }

    /**
     * Tints three labels with text tint and the header surfaces with headerColor. The back and
     * exit icons are tinted with iconColor.
     */
    private fun applyTheme() {
        containerView.findViewById<TextView>(R.id.title).apply {
            applyTextTint(theme)
        }

        containerView.findViewById<TextView>(R.id.subtitle1).apply {
            applyTextTint(theme)
        }

        containerView.findViewById<TextView>(R.id.assignedAgentName).apply {
            applyTextTint(theme)
        }

        containerView.findViewById<ImageView>(R.id.toolbarHeader)
            .setBackgroundColor(theme.headerColor())

        containerView.findViewById<View>(R.id.headerCollapsibleSection)
            .setBackgroundColor(theme.headerColor())

        // The curved section must have a background drawable, since it is tinted in place rather
        // than replaced.
        DrawableCompat.setTint(
            containerView.findViewById<ImageView>(R.id.headerCurvedSection).background,
            theme.headerColor()
        )

        containerView.findViewById<ImageView>(R.id.btnBack).apply {
            setTintedDrawable(R.drawable.hs_beacon_ic_back, theme.iconColor())
        }
        containerView.findViewById<ImageView>(R.id.btnExit).apply {
            setTintedDrawable(R.drawable.hs_beacon_ic_exit, theme.iconColor())
        }
    }

    fun updateAgents(agents: List<BeaconAgent>) {
        viewModel.dispatchAction(ChatHeaderAction.AgentsUpdated(agents))
    }

    fun assignAgent(assignedAgent: AuthorUi) {
        viewModel.dispatchAction(ChatHeaderAction.AgentAssigned(assignedAgent))
    }

    fun notifyAgentLeft(agents: List<BeaconAgent>) {
        viewModel.dispatchAction(ChatHeaderAction.AgentLeft(agents))
    }

    /**
     * Defaults to animating. endChat(false) updates the header to the ended title without the
     * ChatEnded transition.
     */
    fun endChat(shouldAnimate: Boolean = true) {
        viewModel.dispatchAction(ChatHeaderAction.EndChat(shouldAnimate))
    }

    override fun render(state: ChatHeaderState) {
        // An invalid state leaves every view exactly as it was.
        if (state.isInvalid) {
            AppLogger.logger.warn("ChatHeaderViewState ignored as it was invalid")
            return
        }

        // Each stage writes only its own views. AGENTS and AGENT_LEFT set title, subtitle and
        // avatars. AGENT_ASSIGNED sets the agent name and photo. ENDED sets only the title.
        // INITIAL and any other stage draw nothing.
        when (state.type) {
            ChatHeaderStage.AGENTS,
            ChatHeaderStage.AGENT_LEFT -> {
                containerView.findViewById<TextView>(R.id.title).apply {
                    text = state.title
                }
                containerView.findViewById<TextView>(R.id.subtitle1).apply {
                    text = state.subtitle
                }

                // When agents is null, the avatar row keeps its previous content.
                state.agents?.let { agents ->
                    containerView.findViewById<AgentsView>(R.id.headerAvatars).apply {
                        renderAgents(agents)
                    }
                }
            }

            ChatHeaderStage.AGENT_ASSIGNED -> {
                containerView.findViewById<TextView>(R.id.assignedAgentName).apply {
                    text = state.assignedAgentName
                }

                // When there is no assigned agent, the previous avatar stays in place.
                state.assignedAgent?.let { agent ->
                    containerView.findViewById<AvatarView>(R.id.assignedAgent).apply {
                        renderAvatarOrInitials(agent.displayInitials, agent.photo)
                    }
                }
            }

            ChatHeaderStage.ENDED -> {
                containerView.findViewById<TextView>(R.id.title).apply {
                    text = state.title
                }
            }

            else -> Unit
        }
    }

    /**
     * Each event maps to exactly one delegate call. AgentLeft passes hasAgents through, so the
     * delegate can choose its transition.
     */
    override fun reactTo(event: ChatHeaderEvent) {
        when (event) {
            is ChatHeaderEvent.AgentAssigned -> motionSceneDelegate.onAgentAssigned()

            is ChatHeaderEvent.AgentLeft -> motionSceneDelegate.onAgentLeft(event.hasAgents)

            is ChatHeaderEvent.AgentsAvailable -> motionSceneDelegate.showAgents()

            is ChatHeaderEvent.AgentsEmpty -> motionSceneDelegate.hideAgents()

            is ChatHeaderEvent.ChatEnded -> motionSceneDelegate.onChatEnded()

            is ChatHeaderEvent.Dismiss -> motionSceneDelegate.onDismiss()
        }
    }

    /**
     * Passing null clears the listener, so later clicks on the button are ignored.
     */
    fun setBackClickListener(listener: ((View) -> Unit)?) {
        backClickListener = listener
    }

    fun setExitClickListener(listener: ((View) -> Unit)?) {
        exitClickListener = listener
    }

    /**
     * Both methods delegate bundle persistence to the view model so header state can be carried
     * across activity recreation.
     */
    fun saveState(bundle: Bundle) {
        viewModel.saveState(bundle)
    }

    fun restoreState(bundle: Bundle) {
        viewModel.restoreState(bundle)
    }
}
