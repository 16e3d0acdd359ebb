/*
 * Turns connectivity broadcasts into a hidden or visible UI state and pushes it to registered
 * listeners. onReceive, for intents that carry extras, or a direct updateUiState call recomputes
 * the state from the active network info. It stores the result in uiState and then notifies every
 * listener in the list. addListener also delivers the currently stored state at once. A separate
 * reflective check reports whether mobile data is enabled.
 */
package com.torretro.android.core.network.general

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkStateReceiver : BroadcastReceiver() {

    /**
     * Entries may be null and are skipped on notify; adding the same listener twice makes it get
     * each state twice.
     */
    private val listeners = ArrayList<NetworkStateReceiverListener?>()
    /**
     * Starts as IS_HIDDEN, so a listener added before any update receives IS_HIDDEN.
     */
    private var uiState = NetworkSensitiveUIState.IS_HIDDEN

    override fun onReceive(context: Context, intent: Intent?) {
        // Intents without extras leave uiState and listeners untouched.
        if (null != intent && intent.extras != null) {
            updateUiState(context)
        }
    }

    fun updateUiState(context: Context) {
        uiState = getNetworkSensitiveUIState(context)
        notifyStateToAll()
    }

    private fun getNetworkSensitiveUIState(context: Context): NetworkSensitiveUIState {
        val activeNetwork = getNetworkInfo(context)
        // For example, a CONNECTING or CONNECTED network gives IS_HIDDEN, while no active network
        // or a DISCONNECTED one gives IS_VISIBLE.
        if (null != activeNetwork && activeNetwork.state != NetworkInfo.State.DISCONNECTED) {
            return NetworkSensitiveUIState.IS_HIDDEN
        }
        return NetworkSensitiveUIState.IS_VISIBLE
    }

    private fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    private fun notifyStateToAll() {
        for (listener in listeners) notifyState(listener)
    }

    private fun notifyState(networkStateReceiverListener: NetworkStateReceiverListener?) {
        if (networkStateReceiverListener != null) networkStateReceiverListener.networkChanged(
            uiState
        )
    }

    interface NetworkStateReceiverListener {
        fun networkChanged(state: NetworkSensitiveUIState)
    }

    fun addListener(networkStateReceiverListener: NetworkStateReceiverListener) {
        listeners.add(networkStateReceiverListener)
        //first time
        notifyState(networkStateReceiverListener)
    }

    fun removeListener(networkStateReceiverListener: NetworkStateReceiverListener) {
        // ArrayList.remove drops only the first matching entry.
        listeners.remove(networkStateReceiverListener)
    }

    fun isMobileDataEnabled(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var mobileDataEnabled = false
        // Any failure, such as a missing method or a non-Boolean result, is printed and the method
        // returns false.
        try {
            val cmClass = Class.forName(cm.javaClass.name)
            val method = cmClass.getDeclaredMethod("getMobileDataEnabled")
            method.isAccessible = true
            mobileDataEnabled = method.invoke(cm) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mobileDataEnabled
    }
}
