/*
 * Binds one file-attachment chat item into a reused row view. bind sets the name and its tap
 * handler. updateStatus then switches the row between a downloading look and a normal look.
 * bindAuthorAndBubble passes applyAuthorGrouping the previous-author flag and two alternatives: a
 * hidden avatar with a middle or normal bubble, or an initial bubble with the author's avatar
 * shown. Taps reach onOpenAttachment only through this holder's single Throttler, so all taps on
 * the row share its state.
 */
package chat.view

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.chat.model.ChatMediaUi
import app.common.Throttler
import beacon.koin.BeaconKoinComponent
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import view.extensions.makeVisible
import view.extensions.setGone
import view.extensions.setInvisible

/**
 * The throttler defaults to a new instance per holder; passing the same one to several holders
 * makes them share it.
 */
internal class AttachmentViewHolder(
    val containerView: View,
    private val onOpenAttachment: (ChatMediaUi) -> Unit,
    private val throttler: Throttler = Throttler()
) : BaseChatViewHolder<ChatMediaUi>(containerView), BeaconKoinComponent {

    /**
     * Each of these getters calls findViewById on every access instead of caching the view, so
     * repeated reads within one bind repeat the lookup.
     */
    private val attachmentName: AppCompatTextView
        get() = containerView.findViewById(R.id.attachmentName)

    private val attachmentIcon: ImageView
        get() = containerView.findViewById(R.id.attachmentIcon)

    private val downloadingAttachmentLoader: ProgressBar
        get() = containerView.findViewById(R.id.downloadingAttachmentLoader)

    private val chatItemAuthorAvatar: AvatarView
        get() = containerView.findViewById(R.id.chatItemAuthorAvatar)

    private val chatItemBubble: FrameLayout
        get() = containerView.findViewById(R.id.chatItemBubble)

    private val chatItemRootContainer: RelativeLayout
        get() = containerView.findViewById(R.id.chatItemRootContainer)

    /**
     * Sets the same three views as showNormal, so whichever one runs overwrites what a previous
     * bind left on this reused row.
     */
    private fun showDownloading() {
        attachmentName.isEnabled = false
        attachmentIcon.setInvisible()
        downloadingAttachmentLoader.makeVisible()
    }

    private fun updateStatus(attachmentStatus: ChatAttachmentStatus) {
        when (attachmentStatus) {
            // Only Downloading shows the loader; every other status falls through to showNormal.
            ChatAttachmentStatus.Downloading -> showDownloading()
            else -> showNormal()
        }
    }

    private fun onAttachmentClick(event: ChatMediaUi, view: View) {
        throttler.runIfIntervalElapsed { onOpenAttachment(event) }
    }

    private fun applyBubbleBackground(isNextMessageFromSameAuthor: Boolean) {
        // Hides the avatar and picks the bubble from the next-message flag: true gives the middle
        // bubble shape, false gives the normal one.
        chatItemAuthorAvatar.setInvisible()
        if (isNextMessageFromSameAuthor) {
            chatItemBubble.background =
                ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_middle_bubble_bg
                )
        } else {
            chatItemBubble.background =
                ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_normal_bubble_bg
                )
        }
    }

    private fun showNormal() {
        attachmentName.isEnabled = true
        attachmentIcon.makeVisible()
        downloadingAttachmentLoader.setGone()
    }

    private fun bindAuthorAndBubble(attachment: ChatMediaUi) {
        chatItemRootContainer.applyAuthorGrouping(
            attachment.isPreviousMessageFromSameAuthor,
            { applyBubbleBackground(attachment.isNextMessageFromSameAuthor) },
            {
                // The other alternative uses the initial bubble shape, draws the avatar from the
                // author's initials and photo, and makes it visible.
                val bubbleBg: Drawable? =
                    ContextCompat.getDrawable(
                        chatItemRootContainer.context,
                        R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                    )
                chatItemBubble.background = bubbleBg
                chatItemAuthorAvatar.renderAvatarOrInitials(attachment.author.displayInitials, attachment.author.photo)
                chatItemAuthorAvatar.makeVisible()
            }
        )
    }

    fun bind(event: ChatMediaUi) {
        attachmentName.text = event.name
        // The listener is replaced on each bind, so the captured event is always the one this row
        // currently shows.
        attachmentName.setOnClickListener {
            onAttachmentClick(event, it)
        }
        updateStatus(event.attachmentStatus)
        bindAuthorAndBubble(event)
    }
}
