/*
 * One-off events a view model sends to its view, one carrying a cause.
 */
package app.mvi2

interface ViewEvent {
  object Empty : ViewEvent

  object GoBack : ViewEvent

  object Ready : ViewEvent

  object NotFound : ViewEvent

  data class Failure(val cause: Throwable) : ViewEvent

  object Unavailable : ViewEvent
}
