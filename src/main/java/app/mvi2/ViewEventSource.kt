/*
 * Source of view events, where emit lets an event dispatch itself.
 */
package app.mvi2

import event.EventChannel

interface ViewEventSource {
  fun dispatch(viewEvent: ViewEvent)
  val events: EventChannel<ViewEvent>

  fun ViewEvent.emit() {
    dispatch(this)
  }
}
