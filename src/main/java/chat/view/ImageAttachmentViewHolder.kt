/*
 * Binds one image chat item into a reused row and tracks its load with a downloading panel and an
 * error panel that has a retry control. bind resets both panels, stores the item in attachmentUi
 * and sets the texts. It then loads GIFs through loadCachedImage and other images through
 * loadRemoteImage; each builds a GlideImageLoader on the image view and wires in onStart,
 * onSuccessLoadingImage and onError as callbacks. bindTexts and a later retry both read
 * attachmentUi, so bind must set it before either runs.
 */
package chat.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.chat.model.ChatMediaUi
import app.common.GlideImageLoader
import app.common.LabelResolver
import beacon.koin.BeaconKoinComponent
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject
import view.extensions.makeVisible
import view.extensions.setGone
import view.extensions.setInvisible

internal class ImageAttachmentViewHolder(
    val containerView: View,
    private val onImageTap: (String, View) -> Unit
) : BaseChatViewHolder<ChatMediaUi>(containerView), BeaconKoinComponent {

    private val chatItemImageAgent: ImageView
        get() = containerView.findViewById(R.id.chatItemImageAgent)

    private val chatItemDownloadingContainer: LinearLayout
        get() = containerView.findViewById(R.id.chatItemDownloadingContainer)

    private val chatItemImageErrorContainer: LinearLayout
        get() = containerView.findViewById(R.id.chatItemImageErrorContainer)

    private val chatItemTapToRetry: RelativeLayout
        get() = containerView.findViewById(R.id.chatItemTapToRetry)

    private val chatItemRootContainer: RelativeLayout
        get() = containerView.findViewById(R.id.chatItemRootContainer)

    private val chatItemAuthorAvatar: AvatarView
        get() = containerView.findViewById(R.id.chatItemAuthorAvatar)

    private val chatItemTapToRetryText: TextView
        get() = containerView.findViewById(R.id.chatItemTapToRetryText)

    private val chatItemImageDownloadFailed: TextView
        get() = containerView.findViewById(R.id.chatItemImageDownloadFailed)

    private val chatItemDownloadingText: TextView
        get() = containerView.findViewById(R.id.chatItemDownloadingText)

    /**
     * Uses the loader's bitmap path with the same three callbacks as loadRemoteImage; each call
     * creates a new loader.
     */
    private fun loadCachedImage(url: String) {
        val imageLoader = GlideImageLoader(chatItemImageAgent)
        imageLoader.loadBitmapUrl(
            url = url,
            successListener = ::onSuccessLoadingImage,
            failureListener = ::onError,
            resourceReadyListener = ::onStart
        )
    }

    private fun onRetryClick(view: View) {
        // Retries the most recently bound attachment, read from attachmentUi at tap time, through
        // the same loader as bind.
        if (attachmentUi.isGif) loadCachedImage(attachmentUi.url) else loadRemoteImage(attachmentUi.url)
    }

    /**
     * Reading this before the first bind throws UninitializedPropertyAccessException; bind assigns
     * it on every call.
     */
    private lateinit var attachmentUi: ChatMediaUi

    private fun onImageTapped(event: ChatMediaUi, view: View) {
        onImageTap(event.url, chatItemImageAgent)
    }

    /**
     * Hides the downloading panel and shows the error panel; each failure sets the retry listener
     * again, replacing any earlier one on the same control.
     */
    private fun onError() {
        chatItemDownloadingContainer.setGone()
        chatItemTapToRetry.setOnClickListener { onRetryClick(it) }
        chatItemImageErrorContainer.makeVisible()
    }

    /**
     * Neither alternative changes the bubble background here; one hides the avatar and the other
     * draws and shows it.
     */
    private fun bindAuthorAndBubble(attachment: ChatMediaUi) {
        chatItemRootContainer.applyAuthorGrouping(
            attachment.isPreviousMessageFromSameAuthor,
            { chatItemAuthorAvatar.setInvisible() },
            {
                chatItemAuthorAvatar.renderAvatarOrInitials(attachment.author.displayInitials, attachment.author.photo)
                chatItemAuthorAvatar.makeVisible()
            }
        )
    }

    private fun onStart() {
        chatItemImageErrorContainer.setGone()
        chatItemDownloadingContainer.makeVisible()
    }

    private fun onSuccessLoadingImage() {
        chatItemDownloadingContainer.setGone()
    }

    /**
     * Resolved lazily through Koin on first access, which is the first bindTexts call.
     */
    private val strings: LabelResolver by inject()

    private fun bindTexts() {
        chatItemTapToRetryText.text = strings.chatTapToRetry()
        chatItemImageDownloadFailed.setText(strings.downloadingImageAttachmentFailed())
        chatItemDownloadingText.setText(strings.downloadingImageAttachment())
        // The content description comes from attachmentUi, so this relies on bind having just set
        // it.
        chatItemImageAgent.contentDescription = attachmentUi.name
    }

    private fun loadRemoteImage(url: String) {
        val imageLoader = GlideImageLoader(chatItemImageAgent)
        imageLoader.loadUrl(
            url = url,
            successListener = ::onSuccessLoadingImage,
            failureListener = ::onError,
            resourceReadyListener = ::onStart
        )
    }

    fun bind(event: ChatMediaUi) {
        chatItemImageAgent.setOnClickListener { onImageTapped(event, it) }
        chatItemImageAgent.clipToOutline = true
        // Both panels start hidden, so a reused row shows no stale loading or error state until
        // the loader's callbacks reveal one.
        chatItemImageErrorContainer.setGone()
        chatItemDownloadingContainer.setGone()
        attachmentUi = event
        bindTexts()
        // GIFs take the bitmap path and everything else the URL path; onRetryClick repeats this
        // same choice.
        if (event.isGif) {
            loadCachedImage(event.url)
        } else {
            loadRemoteImage(event.url)
        }
        bindAuthorAndBubble(event)
    }
}
