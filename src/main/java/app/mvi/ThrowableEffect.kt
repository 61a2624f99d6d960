/*
 * Marks an effect that carries an error; MviViewModel rethrows the fatal ones.
 */
package app.mvi

interface ThrowableEffect {
    val isFatal: Boolean
    val error: Throwable
}
