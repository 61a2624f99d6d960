/*
 * One message author: an agent with details, the customer, or the bot.
 */
package app.chat

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

internal sealed class Author : Parcelable {
    /**
     * Only Agent carries data, and its name and image may be null.
     */
    @Parcelize
    internal data class Agent(
        val initials: String,
        val name: String?,
        val image: String?
    ) : Author()

    @Parcelize
    internal object Customer : Author()

    @Parcelize
    internal object Bot : Author()
}
