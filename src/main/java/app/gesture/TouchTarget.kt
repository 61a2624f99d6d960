package app.gesture

/**
 * Which of a view and its children may receive touches.
 */
enum class TouchTarget {
    NONE,
    SELF,
    CHILDREN,
    SELF_AND_CHILDREN,
}
