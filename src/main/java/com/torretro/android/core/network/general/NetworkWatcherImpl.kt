/*
 * Creates a NetworkStateReceiver at construction, registers it on the Koin-injected context for
 * connectivity broadcasts, and mirrors each reported state into a StateFlow. subscribe exposes
 * that flow, isConnected reads its current value, and onAppNetworkSettingsChanged forces the
 * receiver to recompute.
 */
package com.torretro.android.core.network.general

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NetworkWatcherImpl : NetworkWatcher,
    KoinComponent {

    /**
     * Resolved by Koin on first access, which happens during init, so a Context binding must exist
     * before this class is built.
     */
    private val context: Context by inject()

    /**
     * Until the receiver reports otherwise, the value stays IS_HIDDEN and isConnected returns
     * true.
     */
    private val stateChannel =
        MutableStateFlow<NetworkSensitiveUIState>(NetworkSensitiveUIState.IS_HIDDEN)
    private var networkStateReceiver: NetworkStateReceiver? = null

    init {
        this.startNetworkBroadcastReceiver()
    }

    override fun subscribe(): Flow<NetworkSensitiveUIState> {
        return stateChannel
    }

    override fun isConnected(): Boolean {
        return stateChannel.value == NetworkSensitiveUIState.IS_HIDDEN
    }

    private fun startNetworkBroadcastReceiver() {
        networkStateReceiver = NetworkStateReceiver()
        // The listener is attached before registration so that broadcasts delivered after
        // registering reach the flow.
        networkStateReceiver!!.addListener(object :
            NetworkStateReceiver.NetworkStateReceiverListener {
            override fun networkChanged(state: NetworkSensitiveUIState) {
                stateChannel.value = state
            }
        })
        registerNetworkBroadcastReceiver()
    }

    // First, define a filter to only listen for the system events related to connectivity changes.
    fun registerNetworkBroadcastReceiver() {
        ContextCompat.registerReceiver(
            context,
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onAppNetworkSettingsChanged(context : Context) {
        // Recomputes from the given context and pushes the result through the listener into the
        // flow.
        networkStateReceiver?.updateUiState(context)
    }
}
