/*
 * Holds one message of a thread for display and is Parcelable, so it can be written to a Parcel.
 * isLastMessage is false unless the caller sets it.
 */
package app.chat

import android.os.Parcelable
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class ThreadUi(
    val id: String,
    val body: String,
    val author: Author,
    val createdAt: String,
    val attachments: List<BeaconAttachment>,
    val customerViewed: Boolean,
    val isLastMessage: Boolean = false
) : Parcelable {

    /**
     * Replaces the generated toString, printing the same fields under the label BeaconThreadUi.
     */
    override fun toString(): String {
        return "BeaconThreadUi(id=$id, body=$body, author=$author, createdAt=$createdAt, attachments=$attachments, customerViewed=$customerViewed, isLastMessage=$isLastMessage)"
    }
}
