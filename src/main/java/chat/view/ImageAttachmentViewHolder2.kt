package chat.view

import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import app.chat.model.ChatMediaUi
import app.common.ImageLoader
import app.common.LabelResolver
import beacon.koin.BeaconKoinComponent
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import kotlinx.android.synthetic.main.hs_beacon_item_chat_image_customer.*
import org.koin.core.component.inject
import view.extensions.makeVisible
import view.extensions.setGone

/**
 * Row for a customer image attachment. The image loads from localUri when present, otherwise from
 * url. A FAILED status adds the error text and the failed bubble.
 */
internal class ImageAttachmentViewHolder2(
    override val containerView: View,
    private val attachmentUploadFailsListener: (ChatMediaUi) -> Unit,
    private val onImageTap: (String, View) -> Unit
) : BaseChatViewHolder<ChatMediaUi>(containerView), BeaconKoinComponent {

    private val viewModel: LabelResolver by inject()

    override fun bind(item: ChatMediaUi) {
        // The remote url is passed, along with the tapped view, even when the image was loaded
        // from a local uri.
        chatItemImageCustomer.setOnClickListener { onImageTap.invoke(item.url, chatItemImageCustomer) }
        // Clips the drawn image to the view's outline, so it follows the background shape.
        chatItemImageCustomer.clipToOutline = true
        chatItemImageCustomer.contentDescription = item.name

        bindImage(item)

        when (item.status) {
            ChatEventStatus.FAILED -> bindFailedState(attachment = item)
            else -> bindNormalState(attachment = item)
        }
    }

    // A local file is preferred; the remote url is only used when there is none
    private fun bindImage(item: ChatMediaUi) {
        val localUri = item.localUri
        if (localUri != null) {
            bindImageFromUri(item, localUri)
        } else {
            loadImageFromUrl(item)
        }
    }

    private fun loadImageFromUrl(item: ChatMediaUi) {
        if (item.isGif()) {
            ImageLoader(chatItemImageCustomer).loadBitmapUrl(item.url, ::onSuccessLoadingImage)
        } else {
            ImageLoader(chatItemImageCustomer).loadUrl(item.url, ::onSuccessLoadingImage)
        }
    }

    private fun bindImageFromUri(item: ChatMediaUi, localUri: Uri) {
        if (item.isGif()) {
            ImageLoader(chatItemImageCustomer).loadBitmapUri(localUri, ::onSuccessLoadingImage)
        } else {
            ImageLoader(chatItemImageCustomer).loadUri(localUri, ::onSuccessLoadingImage)
        }
    }

    private fun bindFailedState(attachment: ChatMediaUi) {
        // This listener is on the root; taps on the image itself still go to onImageTap, set in
        // bind.
        chatItemRootContainer.setOnClickListener {
            attachmentUploadFailsListener.invoke(attachment)
        }
        bindStatusText()
        bindFailedBubble(attachment)
    }

    private fun bindFailedBubble(attachment: ChatMediaUi) {
        chatItemRootContainer.setBubbleBackground(attachment.isPreviousMessageFromSameAuthor(),
            initialBubbleStart = {
                chatItemBubble.background = ContextCompat
                    .getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg)
            },
            initialBubbleEnd = {
                chatItemBubble.background = ContextCompat
                    .getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg)
            }
        )
    }

    private fun bindNormalState(attachment: ChatMediaUi) {
        chatItemStatusText.setGone()
        bindNormalBubble(attachment)
    }

    /**
     * Only this success callback makes the row visible. A load that never succeeds leaves the
     * row's visibility as it was.
     */
    private fun onSuccessLoadingImage() {
        itemView.makeVisible()
    }

    private fun bindStatusText() {
        chatItemStatusText.text = viewModel.chatAttachmentUploadError()
        chatItemStatusText.makeVisible()
    }

    private fun bindNormalBubble(attachment: ChatMediaUi) {
        // The lambdas are empty, so the normal bubble keeps chatItemBubble's current background.
        chatItemRootContainer.setBubbleBackground(attachment.isPreviousMessageFromSameAuthor(),
            initialBubbleStart = {},
            initialBubbleEnd = {}
        )
    }
}
