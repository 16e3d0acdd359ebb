package com.torretro.android.core.network.general

import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * Exposes network-sensitive UI state as a flow plus a synchronous connectivity check.
 */
interface NetworkWatcher {
    fun subscribe(): Flow<NetworkSensitiveUIState>
    fun isConnected(): Boolean
    fun onAppNetworkSettingsChanged(context: Context)
}
