package app.mvi2

/**
 * Marks an action a [Reducer] reduces.
 */
interface ViewAction
