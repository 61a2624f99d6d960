package state

/**
 * What ChatDatastore keeps of the chat's state, by name.
 */
object ChatStates {
    enum class ChatState {
        IDLE,
        EMAIL_REQUIRED,
        CREATED,
        ASSIGNED,
        ENDED
    }
}
