/*
 * Logger fixed at NONE, so no message level passes; write discards everything.
 */
package logging

internal class NoOpLogger : Logger(LogLevel.NONE) {
    override fun write(level: LogLevel, msg: String) {}
}
