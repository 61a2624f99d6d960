/*
 * Drives the chat rating panel inside the chat screen's MotionLayout. Clicks and text edits become
 * ChatRatingAction dispatches to an injected MVI view model, and each rendered ChatRatingState
 * moves the layout to the constraint set for its step. A TransitionAdapter does the
 * scene-completion work: it toggles the feedback transition, the feedback field and keyboard
 * focus, and dispatches CollapseFeedback on reaching the rating-selected scene. showRatingScene or
 * a ShowRatingPrompt effect attaches it, and a result or close effect removes it. While the rating
 * scene is shown, listeners on the chat history list track scroll distance and shift the list when
 * its bottom edge moves, and results leave through outputLiveData.
 */
package chat.rating

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_SETTLING
import app.common.BeaconColors
import app.common.LabelResolver
import app.coroutine.LatestValueFlow
import app.chat.model.AuthorUi
import app.effect.Effect
import logging.AppLogger
import app.mvi.MviView
import app.mvi.MviViewModel
import beacon.koin.BeaconKoinComponent
import com.airbnb.lottie.LottieAnimationView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatMotionSceneDelegate
import com.melvinia.beacon.ui.R
import keyboard.onKeyboardVisibilityChanged
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import view.extensions.addAfterTextChangedListener
import view.extensions.applyTint
import view.extensions.clearTextFocus
import view.extensions.exhaustive
import view.extensions.fadeOut
import view.extensions.hideKeyboard
import view.extensions.isActivityAlive
import view.extensions.moveCursorToEnd
import view.extensions.requestTextFocus
import view.extensions.showWithSlide
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

/**
 * MVI host for chat rating. Manages rating submission and feedback state.
 */
internal class ChatRatingView private constructor(
    override val containerView: MotionLayout,
    private val sceneDelegate: ChatMotionSceneDelegate
) : MviView<ChatRatingAction, ChatRatingState, ChatRatingEffect>,
    BeaconKoinComponent {

    /**
     * These are the constraint set ids for each rating step, plus the two transitions this class
     * selects or enables directly. onTransitionCompleted compares each completed state against
     * these ids.
     */
    companion object {
        private val chatEndedSceneId = R.id.hs_beacon_chat_header_cs_chat_ended_rate
        private val addFeedbackSceneId = R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback
        private val addFeedbackLandscapeSceneId =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback_landscape
        private val ratingSelectedSceneId = R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_selected
        private val ratingSentSceneId = R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_sent
        private val skipRatingSceneId = R.id.hs_beacon_chat_header_cs_rate_chat_on_skip_rating
        private val rateChatTransitionId = R.id.transition_chat_header_rate_chat
        private val addFeedbackTransitionId = R.id.transition_chat_header_rate_chat_add_feedback

        fun create(
            chatActivity: ChatActivity,
            motionSceneDelegate: ChatMotionSceneDelegate
        ): ChatRatingView {
            // The layout is looked up by id in the activity, so the activity's content must
            // already contain chatMotionLayout.
            val motionLayout = chatActivity.findViewById<MotionLayout>(
                R.id.chatMotionLayout
            )

            val ratingViewContainer = ChatRatingView(
                containerView = motionLayout,
                sceneDelegate = motionSceneDelegate
            )

            // bind runs only after construction, by which point init has already set strings,
            // tints and click listeners.
            ratingViewContainer.bind(chatActivity)

            return ratingViewContainer
        }
    }

    /**
     * Keeps its own copy of the list's scroll state. While that copy is not idle, it adds each
     * vertical scroll step to the owner's private scrollDelta, which it can reach because this is
     * a nested class.
     */
    internal class ChatHistoryScrollListener(
        private val rating: ChatRatingView
    ) : RecyclerView.OnScrollListener() {

        private val scrollState: AtomicInteger = AtomicInteger(SCROLL_STATE_IDLE)

        /**
         * Traced: from idle, the first compareAndSet stores DRAGGING. A following SETTLING
         * replaces DRAGGING through the final compareAndSet, and a later IDLE matches SETTLING and
         * returns. A drag that ends without settling reaches IDLE through the final DRAGGING swap,
         * and a SETTLING that arrives while idle is stored by the first compareAndSet.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Record the new state if the list was idle
            scrollState.compareAndSet(SCROLL_STATE_IDLE, newState)

            when (newState) {
                SCROLL_STATE_DRAGGING -> {
                    scrollState.compareAndSet(SCROLL_STATE_IDLE, newState)
                    return
                }
                SCROLL_STATE_IDLE -> {
                    // This ends a fling by clearing only a SETTLING copy. Any other copy lets IDLE
                    // fall through, so a DRAGGING copy is cleared below.
                    if (scrollState.compareAndSet(SCROLL_STATE_SETTLING, newState)) return
                }
                // SETTLING falls through so that a DRAGGING copy can become SETTLING below.
                SCROLL_STATE_SETTLING -> Unit
                else -> return
            }

            scrollState.compareAndSet(SCROLL_STATE_DRAGGING, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Signed dy values are summed, so scrolling down and then up by the same amount nets
            // zero. Steps reported while the copy is idle are not counted.
            if (scrollState.get() != SCROLL_STATE_IDLE) {
                rating.scrollDelta.getAndAdd(dy)
            }
        }
    }

    /** Cache of views looked up in the container. */
    private val viewCache by lazy { mutableMapOf<Int, View>() }

    /**
     * Stores the receiver under id and returns it, so it can be chained onto a lookup.
     */
    private fun <V : View> V.cacheView(id: Int): V = this.also { viewCache[id] = it }

    /**
     * Every caller casts the result to a non-null view type, and casting null throws, so each id
     * used in this class must exist under the container.
     */
    private fun findView(id: Int): View? {
        // Only views that were found are cached; a missing view is looked up again next time.
        return viewCache[id] ?: rootView?.findViewById<View>(id)?.also { view ->
            view.cacheView(id)
        }
    }

    private val rootView: View? get() = containerView

    /**
     * Koin's inject delegate resolves this lazily on first access, using a named qualifier to pick
     * the rating view model.
     */
    override val viewModel: MviViewModel<ChatRatingAction, ChatRatingState, ChatRatingEffect> by inject(
        named("CV_CHAT_RATING")
    )

    private val context: Context get() = containerView.context

    /**
     * Supplies the localized hints, button labels and the agent title.
     */
    private val strings: LabelResolver by inject()

    private val buttonColors: BeaconColors by inject()

    /**
     * Holds the ChatRatingOutput values emitted by handleOutput, which are exposed through
     * outputLiveData.
     */
    private val outputs = LatestValueFlow<ChatRatingOutput?>()

    /**
     * observeTransitionChanges and handleOutput attach and detach this as a unit. While attached
     * it sees every transition, including the keyboard-driven switches between the two feedback
     * scenes.
     */
    private val motionListener = object : TransitionAdapter() {
        override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
            // The keyboard is hidden for any transition heading away from the feedback scenes. It
            // is also hidden for every transition when the context is not a live Activity.
            if (!isHostReady() || !endId.isAddingFeedbackScene()) {
                hideFeedbackKeyboard()
            }
        }
        override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            if (currentId == -1) return // Intermediate transition state, ignore

            val isAddingFeedback = currentId.isAddingFeedbackScene()

            // The feedback transition is enabled only on feedback scenes, so reaching any other
            // scene turns it off. That is why showFeedbackExpanded re-enables it before
            // transitioning.
            setFeedbackTransitionEnabled(isAddingFeedback)
            // Feedback EditText is only interactive while adding feedback
            val feedbackEditText = findView(R.id.ratingFeedbackEditMode) as EditText
            feedbackEditText.isEnabled = isAddingFeedback

            when (currentId) {
                // addFeedbackSceneId focuses the field only with a live host, while
                // addFeedbackLandscapeSceneId focuses it without that check.
                addFeedbackSceneId -> {
                    if (isHostReady()) {
                        showFeedbackKeyboard()
                    }
                }
                addFeedbackLandscapeSceneId -> showFeedbackKeyboard()
                // Completing the rating-selected scene tells the view model that feedback is
                // collapsed. showFeedbackCollapsed starts the transition that leads here.
                ratingSelectedSceneId -> {
                    viewModel.dispatchAction(ChatRatingAction.CollapseFeedback)
                }
            }
        }
    }

    /**
     * Running total of dy reported while the chat list is dragging or settling.
     * ChatHistoryScrollListener writes it and layoutChangeListener reads it.
     */
    private val scrollDelta = AtomicInteger(0)

    private val layoutChangeListener: View.OnLayoutChangeListener by lazy {
        View.OnLayoutChangeListener { view, _, top, _, bottom, _, oldTop, _, oldBottom ->
            val heightDiff = oldBottom - bottom
            if (abs(heightDiff) > 0 && view != null) {
                // The scroll runs after the listener returns. Example: bottom moves from 1000 to
                // 1200, so heightDiff is -200; with scrollDelta 50 the list scrolls by 50, and
                // with scrollDelta -300 it scrolls by -200. Bottom moving from 1200 to 1000 gives
                // heightDiff 200, and the list scrolls by 200 whatever scrollDelta holds.
                view.post {
                    // When the bottom edge moves down, scroll by no more than the distance
                    // tracked while the list was scrolling
                    val yDelta = if (heightDiff <= 0 && abs(scrollDelta.get()) < abs(heightDiff)) {
                        scrollDelta.get()
                    } else heightDiff

                    view.scrollBy(0, yDelta)
                }
            }
        }
    }

    /**
     * The lazy instance makes add and remove in setScrollListenersEnabled receive the same
     * listener object.
     */
    private val scrollListener: ChatHistoryScrollListener by lazy { ChatHistoryScrollListener(this) }


    private fun Int.isAddingFeedbackScene(): Boolean {
        return this == addFeedbackSceneId || this == addFeedbackLandscapeSceneId
    }

    /**
     * Returns false when the container's context is not an Activity; otherwise returns the result
     * of isActivityAlive.
     */
    private fun isHostReady(): Boolean {
        val activity = context as? Activity
        return activity != null && activity.isActivityAlive()
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this runs after
     * every injected, lazy and listener field above it exists. Moving it higher would make these
     * calls touch fields not yet initialized.
     */
    init {
        observeKeyboardVisibility()
        bindAllViews()
        bindClickListeners()
    }

    override fun reactTo(event: ChatRatingEffect) {
        // ShowResult and Close are passed to handleOutput as ChatRatingOutput values.
        // ShowRatingPrompt only attaches the transition listener.
        when (event) {
            is ChatRatingEffect.ShowResult, ChatRatingEffect.Close -> handleOutput(event)
            is ChatRatingEffect.ShowDiscardDialog -> showDiscardDialog()
            is ChatRatingEffect.ShowRatingPrompt -> observeTransitionChanges()
        }
    }

    /**
     * The transition listener and the list listeners are detached before emitting, so no scene or
     * scroll handling follows a result.
     */
    private fun handleOutput(output: ChatRatingOutput) {
        containerView.removeTransitionListener(motionListener)
        setScrollListenersEnabled(false)
        outputs.emit(output)
    }

    /**
     * Both list listeners are always added or removed together. showRatingScene enables them, and
     * showFeedbackExpanded and handleOutput disable them.
     */
    private fun setScrollListenersEnabled(enable: Boolean) {
        val recyclerView = findView(R.id.chatHistoryRecycler) as RecyclerView
        if (enable) {
            recyclerView.addOnLayoutChangeListener(layoutChangeListener)
            recyclerView.addOnScrollListener(scrollListener)
        } else {
            recyclerView.removeOnLayoutChangeListener(layoutChangeListener)
            recyclerView.removeOnScrollListener(scrollListener)
        }
    }

    /**
     * Each read wraps the flow in a new LiveData instance.
     */
    val outputLiveData: LiveData<Effect<ChatRatingOutput?>>
        get() = outputs.flow().asLiveData()

    private fun observeTransitionChanges() {
        AppLogger.withTag("RatingMotion").debug("observeTransitionChanges")
        containerView.addTransitionListener(motionListener)
    }

    /**
     * Does nothing when the context is not an Activity; otherwise every keyboard show or hide is
     * routed to handleKeyboardVisibility.
     */
    private fun observeKeyboardVisibility() {
        (context as? Activity)?.let { activity ->
            activity.onKeyboardVisibilityChanged { shown -> handleKeyboardVisibility(shown) }
        }
    }

    /**
     * Saving and restoring state is delegated entirely to the view model, and restoreState below
     * is the counterpart.
     */
    fun saveState(bundle: Bundle) {
        viewModel.saveState(bundle)
    }

    /**
     * The agent in the resulting state drives the avatar and the title in renderAssignedAgent.
     */
    fun setAssignedAgent(assignedAgent: AuthorUi) {
        viewModel.dispatchAction(ChatRatingAction.ShowAgent(assignedAgent))
    }

    fun restoreState(bundle: Bundle) {
        viewModel.restoreState(bundle)
    }

    /**
     * Focuses the edit field and places the cursor after any existing text.
     */
    private fun showFeedbackKeyboard() {
        val editText = findView(R.id.ratingFeedbackEditMode) as EditText
        editText.requestTextFocus()
        (findView(R.id.ratingFeedbackEditMode) as EditText).moveCursorToEnd()
    }

    /**
     * Hides the keyboard and then clears focus on the same field.
     */
    private fun hideFeedbackKeyboard() {
        val editText = findView(R.id.ratingFeedbackEditMode) as EditText
        editText.hideKeyboard()
        editText.clearTextFocus()
    }

    fun dispatchOpenRatingAction() {
        viewModel.dispatchAction(ChatRatingAction.OpenRating)
    }

    /**
     * Each dispatch helper maps one gesture to a single action, and the resulting state comes back
     * through render.
     */
    private fun dispatchPositiveRated() {
        viewModel.dispatchAction(ChatRatingAction.PositiveRating)
    }

    private fun dispatchNeutralRated() {
        viewModel.dispatchAction(ChatRatingAction.NeutralRating)
    }

    private fun dispatchNegativeRated() {
        viewModel.dispatchAction(ChatRatingAction.NegativeRating)
    }

    private fun dispatchEditFeedback() {
        viewModel.dispatchAction(ChatRatingAction.ExpandFeedback)
    }

    private fun dispatchSkipFeedback() {
        viewModel.dispatchAction(ChatRatingAction.SkipRating)
    }


    private fun dispatchConfirmed() {
        viewModel.dispatchAction(ChatRatingAction.CloseRating)
    }

    private fun onPositiveClicked(v: View) {
        dispatchPositiveRated()
    }

    private fun onNeutralClicked(v: View) {
        dispatchNeutralRated()
    }

    private fun onNegativeClicked(v: View) {
        dispatchNegativeRated()
    }

    private fun onFeedbackReadOnlyClicked(v: View) {
        dispatchEditFeedback()
    }

    private fun onFeedbackEditClicked(v: View) {
        // Acts only when the host is alive and the layout sits at addFeedbackSceneId. Tapping the
        // field then moves to addFeedbackLandscapeSceneId and refocuses it, the same switch
        // handleKeyboardVisibility makes when the keyboard appears.
        if (isHostReady() && containerView.currentState == addFeedbackSceneId) {
            containerView.transitionToState(addFeedbackLandscapeSceneId)
            (v as EditText).requestTextFocus()
            v.moveCursorToEnd()
        }
    }

    private fun onNoThanksClicked(v: View) {
        dispatchSkipFeedback()
    }

    private fun onDoneClicked(v: View) {
        submitFeedback()
    }

    private fun onConfirmationClicked(v: View) {
        dispatchConfirmed()
    }

    /**
     * Selection, agent and feedback fields are rendered before the scene changes. Using the when
     * as a receiver makes it an expression, so every RatingStep value must have a branch.
     */
    override fun render(state: ChatRatingState) {
        renderRatingSelection(state)
        renderAssignedAgent(state)
        renderFeedbackState(state)
        // IDLE leaves the scene untouched; every other step calls exactly one scene method.
        when (state.step) {
            RatingStep.IDLE -> Unit
            RatingStep.RATING -> showRatingScene()
            RatingStep.ADDING_FEEDBACK_COLLAPSED -> showFeedbackCollapsed()
            RatingStep.ADDING_FEEDBACK_EXPANDED -> showFeedbackExpanded()
            RatingStep.RATING_SENT -> showRatingSent()
            RatingStep.RATING_SKIPPED -> showRatingSkipped()
        }.exhaustive
    }

    private fun renderRatingSelection(state: ChatRatingState) {
        // A null rating returns before any icon changes, so the icons keep their last images.
        when (state.rating ?: return) {
            ChatRatingState.RatingValue.POSITIVE -> showPositiveSelected()
            ChatRatingState.RatingValue.NEUTRAL -> showNeutralSelected()
            ChatRatingState.RatingValue.NEGATIVE -> showNegativeSelected()
        }
    }

    private fun renderAssignedAgent(state: ChatRatingState) {
        // A null agent leaves the avatar and title as they were.
        val agent = state.agent ?: return
        val assignedAgentView = findView(R.id.chatRatingAssignedAgent) as AvatarView
        assignedAgentView.renderAvatarOrInitials(agent.displayInitials, agent.photo)
        (findView(R.id.ratingViewTitle) as TextView).text =
            strings.chatRatingLabel(agent.displayName)
    }

    /**
     * Done is enabled only while the text is within the limit. The counter shows the remaining
     * characters, tinted with the state's color resource.
     */
    private fun renderFeedbackState(state: ChatRatingState) {
        (findView(R.id.btnDone) as Button).isEnabled = state.withinLimit

        val charCountView = findView(R.id.ratingFeedbackCharCount) as TextView
        charCountView.text = state.remainingCharacters.toString()

        charCountView.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(charCountView.context, state.charCountColor)
        )

        // The counter slides in only from INVISIBLE, so repeated near-limit renders don't replay
        // the slide. Outside the near-limit range it fades to invisible.
        if (state.nearLimit) {
            if (charCountView.visibility == View.INVISIBLE) {
                charCountView.showWithSlide()
            }
        } else {
            charCountView.fadeOut(toInvisible = true)
        }
    }

    /**
     * The transition listener and list listeners are attached before the animation starts, so this
     * transition's completion callbacks and any list shifts are handled.
     */
    private fun showRatingScene() {
        observeTransitionChanges()
        val motionLayout = containerView
        setScrollListenersEnabled(true)

        sceneDelegate.prepareRatingScene()

        // Jump to the chat ended scene, then animate the rate chat transition
        motionLayout.transitionToState(chatEndedSceneId)
        // Selecting the rate chat transition after the chat ended scene is requested makes
        // transitionToEnd run toward that transition's end state.
        motionLayout.setTransition(rateChatTransitionId)
        motionLayout.transitionToEnd()
    }

    private fun showRatingSkipped() {
        containerView.transitionToState(skipRatingSceneId)
    }

    /**
     * Confirming dispatches Skip; declining only dismisses the dialog and leaves state unchanged.
     */
    private fun showDiscardDialog() {
        AlertDialog.Builder(containerView.context).apply {
            setMessage(R.string.hs_beacon_chat_rating_discard_changes_message)
            setPositiveButton(R.string.hs_beacon_chat_rating_discard_changes_button_positive) { _, _ ->
                viewModel.dispatchAction(ChatRatingAction.Skip)
            }
            setNegativeButton(R.string.hs_beacon_chat_rating_discard_changes_button_negative) { dialog, _ ->
                dialog.dismiss()
            }
            show()
        }
    }

    private fun showFeedbackExpanded() {
        // The list listeners are removed on entering the feedback scene. The feedback transition
        // is enabled first because onTransitionCompleted turns it off on any non-feedback scene.
        setScrollListenersEnabled(false)

        setFeedbackTransitionEnabled(true)
        containerView.transitionToState(addFeedbackSceneId)
    }

    /**
     * Enables the read-only feedback view, which bindClickListeners disabled, so tapping it can
     * dispatch ExpandFeedback from the rating-selected scene.
     */
    private fun showFeedbackCollapsed() {
        (findView(R.id.ratingFeedbackReadOnly) as TextView).isEnabled = true
        containerView.transitionToState(ratingSelectedSceneId)
    }

    private fun showRatingSent() {
        containerView.transitionToState(ratingSentSceneId)
    }

    /**
     * getTransition looks the transition up by id in the layout's scene.
     */
    private fun setFeedbackTransitionEnabled(enable: Boolean) {
        containerView.getTransition(addFeedbackTransitionId)
            .setEnabled(enable)
    }

    /**
     * Exactly one of the three icons gets its on image, and the other two are reset to off; the
     * two methods below follow the same pattern.
     */
    private fun showPositiveSelected() {
        (findView(R.id.positiveRating) as LottieAnimationView).setImageResource(R.drawable.hs_beacon_ic_rating_positive_on)
        (findView(R.id.neutralRating) as LottieAnimationView).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
        (findView(R.id.negativeRating) as LottieAnimationView).setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
    }

    private fun showNeutralSelected() {
        (findView(R.id.positiveRating) as LottieAnimationView).setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
        (findView(R.id.neutralRating) as LottieAnimationView).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_on)
        (findView(R.id.negativeRating) as LottieAnimationView).setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
    }

    private fun showNegativeSelected() {
        (findView(R.id.positiveRating) as LottieAnimationView).setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
        (findView(R.id.neutralRating) as LottieAnimationView).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
        (findView(R.id.negativeRating) as LottieAnimationView).setImageResource(R.drawable.hs_beacon_ic_rating_negative_on)
    }

    /**
     * Both feedback views receive the same placeholder hint.
     */
    private fun bindStrings() {
        (findView(R.id.ratingFeedbackReadOnly) as TextView).hint =
            strings.chatRatingCommentsPlaceholder()
        (findView(R.id.ratingFeedbackEditMode) as EditText).hint =
            strings.chatRatingCommentsPlaceholder()
        (findView(R.id.btnNoThanks) as Button).text =
            strings.chatRatingSkip()
        (findView(R.id.btnDone) as Button).text =
            strings.chatRatingButton()
        (findView(R.id.ratingConfirmationTitle) as TextView).text =
            strings.chatEndCalloutHeading()
        (findView(R.id.ratingConfirmationMessage) as TextView).text =
            strings.chatEndCalloutMessage()
        (findView(R.id.ratingConfirmationButton) as Button).text =
            strings.chatEndCalloutLink()
    }

    private fun applyButtonTints() {
        val btnDone = findView(R.id.btnDone) as Button
        btnDone.applyTint(buttonColors)
        val confirmButton = findView(R.id.ratingConfirmationButton) as Button
        confirmButton.applyTint(buttonColors)
    }

    private fun bindAllViews() {
        bindStrings()
        applyButtonTints()
    }

    /**
     * The read-only feedback view starts disabled until showFeedbackCollapsed. The text watcher
     * mirrors every edit into it and sends the new text to the view model on each change.
     */
    private fun bindClickListeners() {
        (findView(R.id.positiveRating) as LottieAnimationView).setOnClickListener { onPositiveClicked(it) }
        (findView(R.id.neutralRating) as LottieAnimationView).setOnClickListener { onNeutralClicked(it) }
        (findView(R.id.negativeRating) as LottieAnimationView).setOnClickListener { onNegativeClicked(it) }
        (findView(R.id.ratingFeedbackReadOnly) as TextView).isEnabled = false
        (findView(R.id.ratingFeedbackReadOnly) as TextView).setOnClickListener { onFeedbackReadOnlyClicked(it) }
        (findView(R.id.ratingFeedbackEditMode) as EditText).setOnClickListener { onFeedbackEditClicked(it) }
        (findView(R.id.btnNoThanks) as Button).setOnClickListener { onNoThanksClicked(it) }
        (findView(R.id.btnDone) as Button).setOnClickListener { onDoneClicked(it) }
        (findView(R.id.ratingConfirmationButton) as Button).setOnClickListener { onConfirmationClicked(it) }

        (findView(R.id.ratingFeedbackEditMode) as EditText).addAfterTextChangedListener { editable ->
                (findView(R.id.ratingFeedbackReadOnly) as TextView).text = editable
                viewModel.dispatchAction(ChatRatingAction.FeedbackChanged(editable.toString()))
        }
    }

    /**
     * Hides the keyboard, then sends the edit field's current text with the rating.
     * renderFeedbackState only enables Done while the text is within the limit.
     */
    private fun submitFeedback() {
        (findView(R.id.ratingFeedbackEditMode) as EditText).hideKeyboard()
        viewModel.dispatchAction(
            ChatRatingAction.SendRating(
                (findView(R.id.ratingFeedbackEditMode) as EditText)
                    .text
                    .toString()
            )
        )
    }

    /**
     * Example: the keyboard shown at addFeedbackSceneId moves to addFeedbackLandscapeSceneId, and
     * the keyboard hidden there moves back. Any other pairing, or a host that is not alive,
     * changes nothing.
     */
    private fun handleKeyboardVisibility(shown: Boolean) {
        if (isHostReady()) {
            val keyboardSceneId = if (shown &&
                containerView.currentState == addFeedbackSceneId
            ) {
                addFeedbackLandscapeSceneId
            } else if (!shown && containerView.currentState == addFeedbackLandscapeSceneId) {
                addFeedbackSceneId
            } else {
                return
            }
            containerView.transitionToState(keyboardSceneId)
        }
    }
}
