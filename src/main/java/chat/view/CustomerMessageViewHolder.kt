/*
 * Renders a customer's own chat message: bind puts the linkified body into the message text, then
 * updateStatus styles the container and picks the failed or normal look from the event's status. A
 * failed event shows a failure label and a failed-style bubble, and makes the whole row tappable,
 * sending taps through a one-second throttle to failsListener. Any other status hides the label,
 * removes the tap handler and uses the plain bubble. In both branches the bubble is the normal
 * drawable when the previous message has the same author and the initial drawable otherwise.
 */
package chat.view

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.chat.model.ChatEventUi
import app.common.LabelResolver
import app.common.Throttler
import beacon.koin.BeaconKoinComponent
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject
import view.extensions.setGone
import view.extensions.makeVisible

internal class CustomerMessageViewHolder(
    val containerView: View,
    private val failsListener: (ChatEventUi) -> Unit
) : BaseChatViewHolder<ChatEventUi>(containerView), BeaconKoinComponent {

    private val strings: LabelResolver by inject()

    // Ignores repeated retry taps within one second
    private val clickDebouncer = Throttler(1000)

    /**
     * Each of these view getters calls findViewById on every access instead of caching the result.
     */
    private val chatItemRootContainer: ConstraintLayout
        get() = containerView.findViewById(R.id.chatItemRootContainer)

    private val chatItemMessage: AppCompatTextView
        get() = containerView.findViewById(R.id.chatItemMessage)

    private val chatItemStatusText: TextView
        get() = containerView.findViewById(R.id.chatItemStatusText)

    private val chatItemBubble: FrameLayout
        get() = containerView.findViewById(R.id.chatItemBubble)

    fun bind(event: ChatEventUi) {
        chatItemMessage.text = event.body.linkifyWithoutFromHtml()
        // Without LinkMovementMethod, the linkified spans would still show but tapping them would
        // do nothing.
        chatItemMessage.movementMethod = LinkMovementMethod.getInstance()
        updateStatus(event)
    }

    private fun updateStatus(item: ChatEventUi) {
        setupContainer(chatItemRootContainer, item.isPreviousMessageFromSameAuthor)
        // Only FAILED gets the failure presentation; every other status falls through to the
        // normal bubble.
        when (item.status) {
            ChatEventStatus.FAILED -> showFailedState(item)
            else -> updateBubbleBackground(item.isPreviousMessageFromSameAuthor)
        }
    }

    private fun showFailedState(item: ChatEventUi) {
        // The listener captures this item, so a later bind must replace or clear it;
        // updateBubbleBackground clears it for events that have not failed.
        chatItemRootContainer.setOnClickListener {
            handleRetryClick(item, it)
        }
        chatItemStatusText.makeVisible()
        chatItemStatusText.text = strings.chatMessageFailed()
        chatItemBubble.background = if (item.isPreviousMessageFromSameAuthor) {
            ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
            )
        } else {
            ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
            )
        }
    }

    private fun updateBubbleBackground(isPreviousMessageFromSameAuthor: Boolean) {
        // Hides the failure label that showFailedState makes visible, and its retry.
        chatItemStatusText.setGone()
        // Passing null detaches the retry handler, so a row that has not failed does nothing when
        // tapped.
        chatItemRootContainer.setOnClickListener(null)
        chatItemBubble.background = if (isPreviousMessageFromSameAuthor) {
            ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_customer_chat_normal_bubble_bg
            )
        } else {
            ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_customer_chat_initial_bubble_bg
            )
        }
    }

    /**
     * failsListener receives the item captured when the failed state was bound, not whatever the
     * holder shows later.
     */
    private fun handleRetryClick(item: ChatEventUi, view: View) =
        clickDebouncer.runIfIntervalElapsed {
            failsListener(item)
        }

    companion object
}
