/*
 * Event and state callbacks whose default bodies do nothing.
 */
package app.mvi2

interface ViewEventHandler {

  fun onEvent(event: ViewEvent) {
  }

  fun onState(state: ViewState) {
  }
}
