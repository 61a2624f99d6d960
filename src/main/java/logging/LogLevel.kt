/*
 * Severity levels; comparisons follow declaration order, so NONE ranks highest.
 */
package logging

internal enum class LogLevel {
    DEBUG, INFO, ERROR, NONE
}
