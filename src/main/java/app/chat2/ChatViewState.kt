/*
 * Holds the chat screen's UI state and flattens it into a Parcel by hand. writeToParcel writes a
 * fixed sequence: the update tag's name, then the events and the agents, each as a count followed
 * by serialized items, then the assigned author, four booleans as ints, and last the nested end
 * reason. ChatViewStateCreator reads the same sequence back, so the two must always change
 * together. ChatEndedReason is a sealed set of end causes, each with its own writer and CREATOR.
 * It is stored through writeParcelable, which records the concrete class so the matching CREATOR
 * can be found on read.
 */
package app.chat2

import android.os.Parcel
import android.os.Parcelable
import app.chat.model.AuthorUi
import app.chat.model.BaseChatEventUi
import app.error.BeaconStateHolder
import com.melvinia.beacon.internal.domain.model.BeaconAgent

internal data class ChatViewState(
    val chatViewStateUpdate: ChatViewStateUpdate,
    val events: List<BaseChatEventUi> = emptyList(),
    val agents: List<BeaconAgent> = emptyList(),
    val assignedAgent: AuthorUi? = null,
    val enableAttachments: Boolean = false,
    val isCreatingChat: Boolean = false,
    val emailRequired: Boolean = false,
    val isRatingChat: Boolean = false,
    val chatEndedReason: ChatEndedReason? = null
) : Parcelable {

    /**
     * Computed from the constructor argument, so copy() recomputes it; it is not written to the
     * Parcel and takes no part in equals.
     */
    val hasChatEndedReason = chatEndedReason != null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(chatViewStateUpdate.name)
            // The count goes first so the reader knows how many items follow; two events become
            // writeInt(2) and then two serialized objects.
            writeInt(events.size)
            events.forEach { writeSerializable(it) }
            writeInt(agents.size)
            agents.forEach { writeSerializable(it) }
            writeSerializable(assignedAgent)
            // Booleans travel as 1 or 0, and the reader treats any non-zero value as true.
            writeInt(if (enableAttachments) 1 else 0)
            writeInt(if (isCreatingChat) 1 else 0)
            writeInt(if (emailRequired) 1 else 0)
            writeInt(if (isRatingChat) 1 else 0)
            // Android writes the concrete class name before calling that subclass's writeToParcel;
            // a null reason writes only a null marker and reads back as null.
            writeParcelable(chatEndedReason, flags)
        }
    }

    override fun describeContents(): Int = 0

    sealed class ChatEndedReason : Parcelable {
        data class Default(
            val showEmailTranscriptMessage: Boolean,
            val showViewConversationButton: Boolean
        ) : ChatEndedReason() {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.run {
                    // These two ints must keep this order, because createFromParcel reads the
                    // first int into showEmailTranscriptMessage.
                    writeInt(if (showEmailTranscriptMessage) 1 else 0)
                    writeInt(if (showViewConversationButton) 1 else 0)
                }
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Default> = DefaultEndedCreator()
            }

            class DefaultEndedCreator : Parcelable.Creator<Default> {
                override fun createFromParcel(parcel: Parcel): Default {
                    return Default(parcel.readInt() != 0, parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<Default?> = arrayOfNulls(size)
            }
        }

        data class UnrecoverableError(override val error: Throwable) : ChatEndedReason(),
            BeaconStateHolder {

            /**
             * This end reason is always fatal, whatever the error is.
             */
            override val isFatal: Boolean get() = true

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeSerializable(error)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<UnrecoverableError> = UnrecoverableErrorCreator()
            }

            class UnrecoverableErrorCreator : Parcelable.Creator<UnrecoverableError> {
                override fun createFromParcel(parcel: Parcel): UnrecoverableError {
                    return UnrecoverableError(parcel.readSerializable() as Throwable)
                }

                override fun newArray(size: Int): Array<UnrecoverableError?> = arrayOfNulls(size)
            }
        }

        object UserClosedChat : ChatEndedReason() {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                // The object carries no data; the placeholder int is read and dropped by the
                // creator.
                dest.writeInt(1)
            }

            override fun describeContents(): Int = 0

            @JvmField
            val CREATOR: Parcelable.Creator<UserClosedChat> = UserClosedChatCreator()

            class UserClosedChatCreator : Parcelable.Creator<UserClosedChat> {
                override fun createFromParcel(parcel: Parcel): UserClosedChat {
                    // Consumes the placeholder so reads stay aligned with writes; the singleton is
                    // returned, so identity checks against UserClosedChat still hold.
                    parcel.readInt()
                    return UserClosedChat
                }

                override fun newArray(size: Int): Array<UserClosedChat?> = arrayOfNulls(size)
            }
        }

        data class UserClosedChatNotInProgress(val fromBack: Boolean) : ChatEndedReason() {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(if (fromBack) 1 else 0)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<UserClosedChatNotInProgress> =
                    UserClosedChatNotInProgressCreator()
            }

            class UserClosedChatNotInProgressCreator :
                Parcelable.Creator<UserClosedChatNotInProgress> {
                override fun createFromParcel(parcel: Parcel): UserClosedChatNotInProgress {
                    return UserClosedChatNotInProgress(parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<UserClosedChatNotInProgress?> {
                    return arrayOfNulls(size)
                }
            }
        }

        object ChatAbandoned : ChatEndedReason() {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            override fun describeContents(): Int = 0

            @JvmField
            val CREATOR: Parcelable.Creator<ChatAbandoned> = ChatAbandonedCreator()

            class ChatAbandonedCreator : Parcelable.Creator<ChatAbandoned> {
                override fun createFromParcel(parcel: Parcel): ChatAbandoned {
                    // Same placeholder pattern as UserClosedChat: read the int, return the single
                    // instance.
                    parcel.readInt()
                    return ChatAbandoned
                }

                override fun newArray(size: Int): Array<ChatAbandoned?> = arrayOfNulls(size)
            }
        }
    }

    companion object ChatViewStateCompanion {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatViewState> = ChatViewStateCreator()

        /**
         * Starting state: tagged INITIAL, with empty lists, no agent, all flags false and no end
         * reason.
         */
        val EMPTY = ChatViewState(ChatViewStateUpdate.INITIAL)
    }

    class ChatViewStateCreator : Parcelable.Creator<ChatViewState> {
        override fun createFromParcel(parcel: Parcel): ChatViewState {
            // Kotlin evaluates these arguments left to right, so the reads happen in write order.
            // The !! throws if the tag string is null, and valueOf throws IllegalArgumentException
            // if the name no longer matches a ChatViewStateUpdate constant, so renaming a constant
            // breaks restoring state written under the old name.
            return ChatViewState(
                ChatViewStateUpdate.valueOf(parcel.readString()!!),
                mutableListOf<BaseChatEventUi>().apply {
                    // Reads the count written by writeToParcel, then exactly that many serialized
                    // items; a count of 0 yields an empty list.
                    repeat(parcel.readInt()) {
                        add(parcel.readSerializable() as BaseChatEventUi)
                    }
                },
                mutableListOf<BeaconAgent>().apply {
                    repeat(parcel.readInt()) {
                        add(parcel.readSerializable() as BeaconAgent)
                    }
                },
                parcel.readSerializable() as AuthorUi?,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readParcelable(ChatViewState::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<ChatViewState?> {
            return arrayOfNulls(size)
        }
    }
}
