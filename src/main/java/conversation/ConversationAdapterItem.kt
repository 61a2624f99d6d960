/*
 * Makes each conversation row parcelable by hand. A thread writes only its ThreadUi, and a
 * show-more row writes a count followed by that many threads in the same format. Each reader
 * mirrors its writer step for step, so the two must keep the same order.
 */
package conversation

import android.os.Parcel
import android.os.Parcelable
import app.chat.ThreadUi
import kotlinx.parcelize.parcelableCreator

internal sealed class ConversationAdapterItem : Parcelable {

    data class Thread(val item: ThreadUi) : ConversationAdapterItem() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            item.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<Thread> {
            override fun createFromParcel(parcel: Parcel): Thread {
                // parcelableCreator looks up the generated creator of ThreadUi, which reads back
                // what item.writeToParcel wrote.
                val item = parcelableCreator<ThreadUi>().createFromParcel(parcel)
                return Thread(item)
            }

            override fun newArray(size: Int): Array<Thread?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ShowMore(val hiddenItems: List<Thread>) : ConversationAdapterItem() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // For example, two hidden threads write the int 2 followed by two ThreadUi payloads.
            parcel.writeInt(hiddenItems.size)
            hiddenItems.forEach { it.writeToParcel(parcel, flags) }
        }

        companion object CREATOR : Parcelable.Creator<ShowMore> {
            override fun createFromParcel(parcel: Parcel): ShowMore {
                // Reading takes the count, 2 in that example, and calls the Thread creator that
                // many times, which uses up the parcel in the order it was written.
                val size = parcel.readInt()
                val items = ArrayList<Thread>(size).apply {
                    repeat(size) { add(Thread.CREATOR.createFromParcel(parcel)) }
                }
                return ShowMore(items)
            }

            override fun newArray(size: Int): Array<ShowMore?> {
                return arrayOfNulls(size)
            }
        }
    }
}
