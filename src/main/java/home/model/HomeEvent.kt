package home.model

import app.mvi2.ViewEvent
import home.HomeTab

sealed class HomeEvent : ViewEvent {
    data class OpenUrl(val url: String) : HomeEvent()
    data class SelectTab(val tab: HomeTab) : HomeEvent()
    /** A chat is live: the home screen hands over to it. */
    object Loaded : HomeEvent()
}
