package app.mvi2

import ak.EventStream

interface ViewEventSource {
  fun dispatch(viewEvent: ViewEvent)
  val events: EventStream<ViewEvent>

  /**
   * Lets implementors write event.emit() instead of dispatch(event).
   */
  fun ViewEvent.emit() {
    dispatch(this)
  }
}
