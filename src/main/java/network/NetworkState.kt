/*
 * Immutable connectivity flag, false unless constructed as connected.
 */
package network

internal data class NetworkState(
    val isConnected: Boolean = false
)
