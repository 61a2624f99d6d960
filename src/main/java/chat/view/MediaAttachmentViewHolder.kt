/*
 * Binds a customer chat row that shows a non-image attachment by its name, styling it as failed or
 * normal according to the item's status. bind sets the name and then picks one branch. Each branch
 * sets its own click listeners, name color, status text visibility and bubble background, so a
 * holder rebound to an item of the other status replaces all of them. In the normal state, tapping
 * the name opens the attachment through a throttler owned by this holder. In the failed state,
 * both the row and the name report the failed upload to attachmentUploadFailsListener.
 */
package chat.view

import android.view.View
import androidx.core.content.ContextCompat
import app.chat.model.ChatMediaUi
import app.common.LabelResolver
import app.common.Throttler
import beacon.koin.BeaconKoinComponent
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.koin.core.component.inject
import view.extensions.makeVisible
import view.extensions.setGone

internal class MediaAttachmentViewHolder(
    val containerView: View,
    private val onOpenAttachment: (ChatMediaUi) -> Unit,
    private val attachmentUploadFailsListener: (ChatMediaUi) -> Unit,
    private val throttler: Throttler = Throttler()
) : BaseChatViewHolder<ChatMediaUi>(containerView), BeaconKoinComponent {

    private val strings: LabelResolver by inject()

    /**
     * Views are looked up with findViewById on each access instead of being cached.
     */
    private val attachmentName: TextView get() = containerView.findViewById(R.id.attachmentName)
    private val chatItemRootContainer: ViewGroup get() = containerView.findViewById(R.id.chatItemRootContainer)
    private val chatItemBubble: FrameLayout get() = containerView.findViewById(R.id.chatItemBubble)
    private val chatItemStatusText: TextView get() = containerView.findViewById(R.id.chatItemStatusText)

    fun bind(item: ChatMediaUi) {
        attachmentName.text = item.name

        // Every status other than FAILED takes the normal branch.
        when (item.status) {
            ChatEventStatus.FAILED -> bindFailedAttachment(attachment = item)
            else -> bindNormalAttachment(attachment = item)
        }
    }

    private fun bindFailedAttachment(attachment: ChatMediaUi) {
        chatItemRootContainer.setOnClickListener {
            attachmentUploadFailsListener.invoke(attachment)
        }
        // A recycled holder's name may still open an earlier attachment; here it reports the
        // failure like the row.
        attachmentName.setOnClickListener {
            attachmentUploadFailsListener.invoke(attachment)
        }

        // Failed names drop the link color that bindNormalAttachment sets, and they get no
        // throttling.
        attachmentName.setTextColor(
            ContextCompat.getColor(chatItemRootContainer.context, R.color.hs_beacon_chat_end_text_header_color))

        bindStatusText()
        bindFailedBubble(attachment)
    }

    private fun bindFailedBubble(attachment: ChatMediaUi) {
        // applyAuthorGrouping picks the lambda from isPreviousMessageFromSameAuthor; each sets the
        // failed variant of the drawable used in the normal branch.
        chatItemRootContainer.applyAuthorGrouping(attachment.isPreviousMessageFromSameAuthor,
            asContinuation = {
                chatItemBubble.background = ContextCompat
                    .getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg)
            },
            asFirstOfRun = {
                chatItemBubble.background = ContextCompat
                    .getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg)
            }
        )
    }

    private fun bindStatusText() {
        chatItemStatusText.text = strings.chatAttachmentUploadError()
        chatItemStatusText.makeVisible()
    }

    /**
     * Undoes everything bindFailedAttachment sets by hiding the status text, dropping the row
     * listener, and replacing the name's listener and color.
     */
    private fun bindNormalAttachment(attachment: ChatMediaUi) {
        chatItemStatusText.setGone()
        chatItemRootContainer.setOnClickListener(null)

        attachmentName.setOnClickListener {
            // onOpenAttachment runs only when runIfIntervalElapsed lets it, which damps repeated
            // taps on the name.
            throttler.runIfIntervalElapsed {
                onOpenAttachment.invoke(attachment)
            }
        }

        attachmentName.setTextColor(
            ContextCompat.getColor(chatItemRootContainer.context, R.color.hs_beacon_text_link_color))

        bindNormalBubble(attachment)
    }

    /**
     * This is the same grouping call as bindFailedBubble, with the regular bubble drawables.
     */
    private fun bindNormalBubble(attachment: ChatMediaUi) {
        chatItemRootContainer.applyAuthorGrouping(attachment.isPreviousMessageFromSameAuthor,
            asContinuation = {
                chatItemBubble.background = ContextCompat
                    .getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_normal_bubble_bg)
            },
            asFirstOfRun = {
                chatItemBubble.background = ContextCompat
                    .getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_initial_bubble_bg)
            }
        )
    }
}
