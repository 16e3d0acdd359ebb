/*
 * Keeps process-wide Sync Gateway endpoints: cacheUrls stores the session, gateway and on-demand
 * URLs in memory, writes the gateway URL to preferences and records a fallback host name. The
 * getters fall back to that host name, the saved preference or placeholder URLs when nothing is
 * cached. handleSyncError and clear both drop the in-memory session and gateway URLs, but only
 * clear replaces the host name and erases the saved gateway URL.
 */
package com.torretro.android.core.couchbase

import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.baseUrlFormer

/**
 * Holds the Sync Gateway URLs; the gateway URL is also persisted in preferences.
 */
object SyncUrlsHolder {

    private const val GATEWAY_URL_KEY = "syncGatewayUrl"
    private const val EMPTY_HTTPS_URL = "https://empty/"
    private const val EMPTY_WSS_URL = "wss://empty"

    /**
     * Must be set by initStaticHostNamesIfNeeded or cacheUrls before handleSyncError runs, or
     * before getSyncGatewayUrl finds no cached URL, or the lateinit access throws.
     */
    private lateinit var prefs: SharedPreferencesManager
    private lateinit var couchBaseGatewayServerHostName: String

    private var syncSessionUrl: String? = null
    private var syncGatewayUrl: String? = null
    private var syncGatewayOnDemandUrl: String? = null

    fun initStaticHostNamesIfNeeded(
        couchBaseGatewayServerHostName: String,
        prefs: SharedPreferencesManager
    ) {
        this.prefs = prefs
        // The first host name wins and later calls only replace prefs, so clear is the only way to
        // change it.
        if (!::couchBaseGatewayServerHostName.isInitialized) {
            this.couchBaseGatewayServerHostName = couchBaseGatewayServerHostName
        }
    }

    fun cacheUrls(
        syncSessionUrl: String?,
        syncGatewayUrl: String?,
        syncGatewayOnDemandUrl: String?,
        couchBaseGatewayServerHostName: String,
        prefs: SharedPreferencesManager
    ) {
        this.syncGatewayUrl = syncGatewayUrl
        this.syncSessionUrl = syncSessionUrl
        prefs.getEditor()?.putString(GATEWAY_URL_KEY, syncGatewayUrl)?.apply()
        this.syncGatewayOnDemandUrl = syncGatewayOnDemandUrl.baseUrlFormer()

        initStaticHostNamesIfNeeded(couchBaseGatewayServerHostName, prefs)
    }

    fun getSyncSessionUrl(): String {
        // An empty string counts as missing, so "" falls back to the host name, which throws if it
        // was never set.
        return if (!syncSessionUrl.isNullOrEmpty()) {
            syncSessionUrl!!
        } else {
            this.couchBaseGatewayServerHostName
        }
    }

    fun getSyncGatewayUrl(): String {
        // Lookup order is memory, then the saved preference, then the wss placeholder.
        return syncGatewayUrl ?: prefs.get()?.getString(GATEWAY_URL_KEY, EMPTY_WSS_URL) ?: EMPTY_WSS_URL
    }

    fun getSyncGatewayOnDemandUrl(): String {
        return syncGatewayOnDemandUrl ?: EMPTY_HTTPS_URL
    }

    fun handleSyncError(couchBaseGatewayServerHostName: String) {
        initStaticHostNamesIfNeeded(couchBaseGatewayServerHostName, prefs)
        this.syncSessionUrl = null
        this.syncGatewayUrl = null
    }

    fun clear(couchBaseGatewayServerHostName: String) {
        this.couchBaseGatewayServerHostName = couchBaseGatewayServerHostName
        this.syncSessionUrl = null
        this.syncGatewayUrl = null
        if (::prefs.isInitialized) {
            prefs.getEditor()?.putString(GATEWAY_URL_KEY, null)?.apply()
        }
    }
}
