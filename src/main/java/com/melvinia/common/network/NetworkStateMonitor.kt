/*
 * Tracks whether the device has an internet-capable network and publishes it as a StateFlow tied
 * to a lifecycle. monitor must be called first: it fills every lateinit field, creates the flow
 * and only then adds this object as a lifecycle observer. On start it seeds the state from a
 * one-off check and registers for network callbacks, and on stop it unregisters. Callback events
 * pass through onConnectivityChanged, which reports false unless the owner is at least STARTED.
 * updateState then emits and logs only when the value differs from the last one.
 */
package com.melvinia.common.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import network.NetworkState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import util.DeviceSdk
import logging.AppLogger

/**
 * Monitors if there are changes in the device's network state.
 */
@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
internal class NetworkStateMonitor : ConnectivityManager.NetworkCallback(), DefaultLifecycleObserver {

    /**
     * These are assigned only in monitor, so lifecycle and network callbacks cannot reach them
     * before it runs.
     */
    private lateinit var lifecycleOwner: LifecycleOwner
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var networkRequest: NetworkRequest
    private lateinit var connectionState: MutableStateFlow<NetworkState>

    /**
     * Monitors the network while [owner] is started and publishes each change into the returned
     * state.
     */
    fun monitor(owner: LifecycleOwner, context: Context): StateFlow<NetworkState> {
        lifecycleOwner = owner
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectionState = MutableStateFlow(NetworkState())
        owner.lifecycle.addObserver(this)
        return connectionState
    }

    /**
     * Holds the last value given to updateState so that repeated values are dropped; because it
     * starts false, a first false reading emits nothing.
     */
    private var lastConnected = false

    @SuppressLint("ObsoleteSdkInt, NewApi")
    private fun hasActiveConnection(): Boolean {
        var hasActiveConnection = false

        if (isEnabled()) {
            if (DeviceSdk.SupportsActiveNetwork.check()) {
                val network = connectivityManager.activeNetwork
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

                // A missing active network yields null capabilities, which compares unequal to
                // true and gives false.
                hasActiveConnection =
                    networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                val networkInfos = connectivityManager.allNetworks.map {
                    connectivityManager.getNetworkInfo(it)
                }

                if (networkInfos.isNotEmpty()) {
                    hasActiveConnection = networkInfos.any { it?.isConnected == true }
                }
            }
        }

        return hasActiveConnection
    }

    private fun logConnectionState(isConnected: Boolean) {
        val message = if (isConnected) {
            "User has internet connection"
        } else {
            "User is not connected to the internet!"
        }

        AppLogger.log(message)
    }

    /**
     * Example: with lastConnected false, a true value emits NetworkState(true) and logs, while a
     * second true changes nothing.
     */
    private fun updateState(value: Boolean) {
        if (lastConnected != value) {
            connectionState.value = NetworkState(value)
            logConnectionState(value)
        }

        lastConnected = value
    }

    override fun onAvailable(network: Network) {
        onConnectivityChanged(true)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Detaches through the stored owner, which is the one that monitor registered with.
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    override fun onLost(network: Network) {
        onConnectivityChanged(false)
    }

    override fun onStop(owner: LifecycleOwner) {
        try {
            // Unregistering a callback that is not registered throws; that is ignored so repeated
            // stops are harmless.
            connectivityManager.unregisterNetworkCallback(this)
        } catch (e: Exception) {
        }
    }

    /**
     * The snapshot is taken before registering so the flow reflects the current network even if no
     * callback arrives.
     */
    override fun onStart(owner: LifecycleOwner) {
        updateState(hasActiveConnection())
        connectivityManager.registerNetworkCallback(networkRequest, this)
    }

    override fun onUnavailable() {
        onConnectivityChanged(false)
    }

    private fun isEnabled(): Boolean {
        return lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    private fun onConnectivityChanged(isConnected: Boolean) {
        // A callback that arrives after the owner drops below STARTED is reported as disconnected.
        updateState(isEnabled() && isConnected)
    }
}
