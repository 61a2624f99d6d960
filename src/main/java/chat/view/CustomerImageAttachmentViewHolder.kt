/*
 * Binds a customer-sent image into a chat row, loading the picture from the local URI when there
 * is one and from the remote url otherwise, then styling the row by the item's status. bind is the
 * only entry point. It sets the tap handler, starts the image load, and then picks either the
 * failed or the normal branch. Each branch sets the bubble background through applyAuthorGrouping.
 * Both branches set or clear the root click listener and the status text, so rebinding this holder
 * to an item of the other status replaces what the earlier bind left behind. The item view is made
 * visible from the image loader's success callback.
 */
package chat.view

import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import app.chat.model.ChatMediaUi
import app.common.GlideImageLoader as ImageLoader
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup
import app.common.LabelResolver
import beacon.koin.BeaconKoinComponent
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject
import view.extensions.makeVisible
import view.extensions.setGone

internal class CustomerImageAttachmentViewHolder(
    val containerView: View,
    private val attachmentUploadFailsListener: (ChatMediaUi) -> Unit,
    private val onImageTap: (String, View) -> Unit
) : BaseChatViewHolder<ChatMediaUi>(containerView), BeaconKoinComponent {

    /**
     * Injected lazily through Koin, so it is only resolved when a failed item is first bound.
     */
    private val strings: LabelResolver by inject()

    /**
     * Each of these getters runs findViewById on every access, so nothing is cached between binds
     * or between calls within one bind.
     */
    private val chatItemImageCustomer: ImageView get() = containerView.findViewById(R.id.chatItemImageCustomer)
    private val chatItemRootContainer: ViewGroup get() = containerView.findViewById(R.id.chatItemRootContainer)
    private val chatItemBubble: FrameLayout get() = containerView.findViewById(R.id.chatItemBubble)
    private val chatItemStatusText: TextView get() = containerView.findViewById(R.id.chatItemStatusText)

    fun bind(item: ChatMediaUi) {
        // The tap always passes the remote url and the image view itself, even when the picture on
        // screen came from localUri.
        chatItemImageCustomer.setOnClickListener { onImageTap.invoke(item.url, chatItemImageCustomer) }
        chatItemImageCustomer.clipToOutline = true
        chatItemImageCustomer.contentDescription = item.name

        bindImage(item)

        // Every status other than FAILED gets the normal styling.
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

    /**
     * GIFs go through the bitmap loader variants and all other images through the plain ones. A
     * new ImageLoader wraps the view on each call, and both paths report success through
     * onSuccessLoadingImage.
     */
    private fun loadImageFromUrl(item: ChatMediaUi) {
        if (item.isGif) {
            ImageLoader(chatItemImageCustomer).loadBitmapUrl(item.url, ::onSuccessLoadingImage)
        } else {
            ImageLoader(chatItemImageCustomer).loadUrl(item.url, ::onSuccessLoadingImage)
        }
    }

    private fun bindImageFromUri(item: ChatMediaUi, localUri: Uri) {
        if (item.isGif) {
            ImageLoader(chatItemImageCustomer).loadBitmapUri(localUri, ::onSuccessLoadingImage)
        } else {
            ImageLoader(chatItemImageCustomer).loadUri(localUri, ::onSuccessLoadingImage)
        }
    }

    /**
     * The whole row reports the failed upload when tapped, and bindNormalState removes this
     * listener when the holder is reused for a normal item.
     */
    private fun bindFailedState(attachment: ChatMediaUi) {
        chatItemRootContainer.setOnClickListener {
            attachmentUploadFailsListener.invoke(attachment)
        }
        bindStatusText()
        bindFailedBubble(attachment)
    }

    private fun bindFailedBubble(attachment: ChatMediaUi) {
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

    private fun bindNormalState(attachment: ChatMediaUi) {
        chatItemStatusText.setGone()
        chatItemRootContainer.setOnClickListener(null)
        bindNormalBubble(attachment)
    }

    /**
     * Nothing in this class hides the item view, so this only makes it visible once a loader calls
     * back on success.
     */
    private fun onSuccessLoadingImage() {
        itemView.makeVisible()
    }

    private fun bindStatusText() {
        chatItemStatusText.text = strings.chatAttachmentUploadError()
        chatItemStatusText.makeVisible()
    }

    /**
     * This is the same grouping call as bindFailedBubble, with the non-failed bubble drawables.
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
