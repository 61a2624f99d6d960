/*
 * Exception type with no message or cause of its own.
 */
package home.usecase

internal class HomeInitException : Exception()
