/*
 * Runs the post-chat rating flow. Actions move a ChatRatingState from showing the agent, to a
 * chosen rating with feedback collapsed or expanded, and then to sent or skipped. reduce either
 * posts a copy of the previous state with a new step or hands the action to a helper. The helpers
 * send the rating through rateChatUseCase, report a Sent or Skipped result as an effect, or track
 * feedback length against a 500-character cap with a 20-character warning zone. render turns the
 * in-progress steps into ShowRatingPrompt effects.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.rating

import logging.AppLogger
import chat.rating.ChatRatingAction
import chat.rating.ChatRatingAction.CloseRating
import chat.rating.ChatRatingAction.CollapseFeedback
import chat.rating.ChatRatingAction.ExpandFeedback
import chat.rating.ChatRatingAction.FeedbackChanged
import chat.rating.ChatRatingAction.NegativeRating
import chat.rating.ChatRatingAction.NeutralRating
import chat.rating.ChatRatingAction.OpenRating
import chat.rating.ChatRatingAction.PositiveRating
import chat.rating.ChatRatingAction.SendRating
import chat.rating.ChatRatingAction.ShowAgent
import chat.rating.ChatRatingAction.ShowResult
import chat.rating.ChatRatingAction.Skip
import chat.rating.ChatRatingAction.SkipRating
import chat.rating.ChatRatingEffect
import chat.rating.ChatRatingState
import chat.rating.ChatRatingState.RatingValue
import chat.rating.RatingResult.Sent
import chat.rating.RatingResult.Skipped
import chat.rating.RatingStep.ADDING_FEEDBACK_COLLAPSED
import chat.rating.RatingStep.ADDING_FEEDBACK_EXPANDED
import chat.rating.RatingStep.RATING
import chat.rating.RatingStep.RATING_SENT
import chat.rating.RatingStep.RATING_SKIPPED
import app.chat.usecase.RateChatUseCase
import com.melvinia.common.mvi.MviReducer
import app.mvi.MviCoroutineConfig

/**
 * The only outside call is rateChatUseCase, made when a rating is sent; everything else is carried
 * in ChatRatingState.
 */
internal class ChatRatingReducer(
    coroutineConfig: MviCoroutineConfig,
    private val rateChatUseCase: RateChatUseCase
) : MviReducer<ChatRatingAction, ChatRatingState, ChatRatingEffect>(coroutineConfig) {

    /**
     * Each of the three rating actions sets both the rating and the collapsed feedback step, so a
     * fresh choice always reopens feedback collapsed whatever the previous step was.
     */
    override fun reduce(action: ChatRatingAction, previousState: ChatRatingState) {
        when (action) {
            is ShowAgent -> postState(
                previousState.copy(
                    step = RATING,
                    agent = action.agent
                )
            )
            // Equal to ShowAgent's state when it follows it, so nothing new is rendered.
            is OpenRating -> postState(currentState.copy(step = RATING))
            is PositiveRating -> postState(
                previousState.copy(
                    step = ADDING_FEEDBACK_COLLAPSED,
                    rating = RatingValue.POSITIVE
                )
            )
            is NeutralRating -> postState(
                previousState.copy(
                    step = ADDING_FEEDBACK_COLLAPSED,
                    rating = RatingValue.NEUTRAL
                )
            )
            is NegativeRating -> postState(
                previousState.copy(
                    step = ADDING_FEEDBACK_COLLAPSED,
                    rating = RatingValue.NEGATIVE
                )
            )
            is CollapseFeedback -> postState(
                previousState.copy(
                    step = ADDING_FEEDBACK_COLLAPSED
                )
            )
            is ExpandFeedback -> postState(
                previousState.copy(
                    step = ADDING_FEEDBACK_EXPANDED
                )
            )
            is SkipRating -> postState(
                previousState.copy(
                    step = RATING_SKIPPED
                )
            )
            is SendRating -> sendChatRating(previousState, action.feedback)
            is ShowResult -> dispatchRatingResult(previousState)
            is CloseRating -> handleRatingClose(previousState)
            is Skip -> skipRating(previousState)
            is FeedbackChanged -> updateFeedback(previousState, action.text)
        }
    }

    /**
     * RATING and both feedback steps push ShowRatingPrompt, while RATING_SENT and RATING_SKIPPED
     * push nothing; the state is reposted as given in every case.
     */
    override fun render(viewState: ChatRatingState) {
        AppLogger.withTag("RatingMotion").debug("render: ${viewState.step} | restoringState: true")
        when (viewState.step) {
            RATING -> {
                pushEvent(ChatRatingEffect.ShowRatingPrompt)
            }
            ADDING_FEEDBACK_COLLAPSED -> {
                pushEvent(ChatRatingEffect.ShowRatingPrompt)
            }
            ADDING_FEEDBACK_EXPANDED -> {
                pushEvent(ChatRatingEffect.ShowRatingPrompt)
            }
            else -> {
                // no-op
            }
        }
        postState(viewState)
    }

    /**
     * A getter, so each read builds a new default ChatRatingState instead of sharing one instance.
     */
    override val initialState: ChatRatingState get() =
        ChatRatingState()

    private fun sendChatRating(
        previousState: ChatRatingState,
        feedback: String?
    ) {
        // Trimmed once and used for both the request and the stored state, so "  ok  " is sent and
        // kept as "ok"; null stays null.
        val trimmedFeedback = feedback?.trim()
        // The request is started asynchronously, and the step moves to RATING_SENT below without
        // waiting for it to finish.
        runAsync {
            rateChatUseCase.rate(
                when (checkNotNull(currentState.rating)) {
                    RatingValue.POSITIVE -> RateChatUseCase.Rating.POSITIVE
                    RatingValue.NEUTRAL -> RateChatUseCase.Rating.NEUTRAL
                    RatingValue.NEGATIVE -> RateChatUseCase.Rating.NEGATIVE
                },
                trimmedFeedback
            )
        }

        postState(
            previousState.copy(
                step = RATING_SENT,
                feedback = trimmedFeedback
            )
        )
    }

    /**
     * A closable state emits Close; otherwise closing turns into a result effect, Skipped if the
     * step is RATING_SKIPPED and Sent for any other step.
     */
    private fun handleRatingClose(previousState: ChatRatingState) {
        if (previousState.isClosable) {
            pushEvent(ChatRatingEffect.Close)
        } else {
            dispatchRatingResult(previousState)
        }
    }

    /**
     * The skipped copy is only used to pick the result, so this always emits ShowResult(Skipped);
     * the copy is never posted, so the stored step keeps its old value.
     */
    private fun skipRating(previousState: ChatRatingState) {
        dispatchRatingResult(
            previousState.copy(step = RATING_SKIPPED)
        )
    }

    private fun updateFeedback(
        previousState: ChatRatingState,
        text: String?
    ) {
        // The trimmed text is counted against the 500 cap. For example, 485 characters leave 15,
        // which is near the limit (15 <= 20) and still within it. 510 characters leave -10, which
        // is near but not within. Null counts as 0 and leaves 500.
        val remainingCharacters = MAX_FEEDBACK_LENGTH - (text?.trim()?.length ?: 0)
        val nearLimit = remainingCharacters <= NEAR_MAX_FEEDBACK_REMAINING
        val withinLimit = remainingCharacters >= 0
        // State is posted only when a flag flips or, while near the limit, the count changes.
        // Typing far from the cap therefore posts nothing, and remainingCharacters is not
        // refreshed until the warning zone. The text itself is not stored here; it is stored only
        // by SendRating.
        if (previousState.nearLimit != nearLimit ||
            previousState.withinLimit != withinLimit ||
            (nearLimit && previousState.remainingCharacters != remainingCharacters)
        ) {
            postState(
                previousState.copy(
                    nearLimit = nearLimit,
                    withinLimit = withinLimit,
                    remainingCharacters = remainingCharacters
                )
            )
        }
    }

    private fun dispatchRatingResult(previousState: ChatRatingState) {
        // Only RATING_SKIPPED maps to Skipped; every other step, including RATING, reports Sent.
        val result = if (previousState.step == RATING_SKIPPED) {
            Skipped
        } else Sent
        pushEvent(ChatRatingEffect.ShowResult(result))
    }

    companion object {
        private const val MAX_FEEDBACK_LENGTH = 500
        private const val NEAR_MAX_FEEDBACK_REMAINING = 20
    }

    /**
     * A fixed key, the same for every instance of this reducer.
     */
    override val storeKey: String
        get() = "ChatRatingReducer"
}
