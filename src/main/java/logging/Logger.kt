package logging

internal abstract class Logger(level: LogLevel) {

    var level: LogLevel = level
        private set

    public fun debug(msg: String) = log(LogLevel.DEBUG, msg)

    public fun error(msg: String) = log(LogLevel.ERROR, msg)

    public fun info(msg: String) = log(LogLevel.INFO, msg)

    /**
     * Returns true if messages of the provided level are logged,
     * that is if the provided level is at or above the logger level.
     */
    fun shouldLog(lvl: LogLevel): Boolean {
        // Ordinal comparison: at logger level INFO, DEBUG is skipped and INFO, ERROR pass.
        return level <= lvl
    }

    /**
     * Logs the message built by [msg] only if the provided level is logged.
     */
    fun log(lvl: LogLevel, msg: () -> String) {
        // The lambda is invoked only after the check, so skipped messages are never built.
        if (shouldLog(lvl)) {
            log(lvl, msg.invoke())
        }
    }

    /**
     * Receives only messages that passed the level check.
     */
    abstract fun write(level: LogLevel, msg: String)

    /**
     * Returns true if the provided level is at or above
     * the logger level.
     */
    private fun isLoggable(level: LogLevel): Boolean {
        return this.level <= level
    }

    /**
     * Request to log a message with a provided log level.
     * This will make sure that the message is only logged
     * if the current logger is of the same or smaller level.
     */
    private fun log(level: LogLevel, msg: String) {
        if (isLoggable(level)) {
            write(level, msg)
        }
    }
}
