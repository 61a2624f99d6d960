package home

/** The home screen's two tabs. */
enum class HomeTab {
    ASK,
    ANSWER;

    companion object {
        fun default(): HomeTab = ANSWER
    }
}
