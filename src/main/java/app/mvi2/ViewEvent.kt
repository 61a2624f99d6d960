package app.mvi2

interface ViewEvent {
  /**
   * An event that carries no data.
   */
  object Empty : ViewEvent
}
