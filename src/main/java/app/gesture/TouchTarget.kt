package app.gesture

/**
 * Which of a view and its children take touches.
 */
enum class TouchTarget {
    NONE,
    CHILDREN_ONLY,
    SELF_ONLY,
    SELF_AND_CHILDREN,
}
