package chat.rating

import android.os.Parcelable
import androidx.annotation.ColorRes
import app.chat.model.AuthorUi
import com.melvinia.beacon.ui.R
import kotlinx.parcelize.Parcelize

/**
 * The one chat-rating vocabulary, shared by ChatRatingView and ChatRatingReducer.
 */
sealed class ChatRatingAction {
    data class ShowAgent(val agent: AuthorUi) : ChatRatingAction()
    object OpenRating : ChatRatingAction()
    object PositiveRating : ChatRatingAction()
    object NeutralRating : ChatRatingAction()
    object NegativeRating : ChatRatingAction()
    /** The rating-selected scene, where the feedback is collapsed, has been reached. */
    object CollapseFeedback : ChatRatingAction()
    object ExpandFeedback : ChatRatingAction()
    object SkipRating : ChatRatingAction()
    data class SendRating(val feedback: String?) : ChatRatingAction()
    object ShowResult : ChatRatingAction()
    object CloseRating : ChatRatingAction()
    /** Leaves the rating without sending it (the discard dialog's confirmation). */
    object Skip : ChatRatingAction()
    data class FeedbackChanged(val text: String?) : ChatRatingAction()
}

sealed class ChatRatingEffect {
    object ShowRatingPrompt : ChatRatingEffect()
    object Close : ChatRatingEffect()
    data class ShowResult(val result: RatingResult) : ChatRatingEffect()
    object ShowDiscardDialog : ChatRatingEffect()
}

/** What the rating hands back to its host: a ShowResult or a Close effect. */
typealias ChatRatingOutput = ChatRatingEffect

enum class RatingResult { Sent, Skipped }

enum class RatingStep {
    IDLE, RATING, ADDING_FEEDBACK_COLLAPSED, ADDING_FEEDBACK_EXPANDED, RATING_SENT, RATING_SKIPPED
}

@Parcelize
data class ChatRatingState(
    val step: RatingStep = RatingStep.IDLE,
    val agent: AuthorUi? = null,
    val rating: RatingValue? = null,
    val feedback: String? = null,
    val nearLimit: Boolean = false,
    val withinLimit: Boolean = true,
    val remainingCharacters: Int = 0,
    val isClosable: Boolean = false
) : Parcelable {

    @get:ColorRes
    val charCountColor: Int
        get() = if (withinLimit) R.color.hs_beacon_chat_rating_char_count else R.color.hs_beacon_chat_rating_char_count_over

    enum class RatingValue { POSITIVE, NEUTRAL, NEGATIVE }
}
