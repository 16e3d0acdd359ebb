package com.torretro.android.core.model

/**
 * The "app-version" asset of an edge response, cached as JSON and judged by
 * VersionCheckDataManager: status is CURRENT, STALE, EXPIRED or EXPIRED_DELETE_DATA, and
 * expirationDateMs is when this app version stops working (epoch milliseconds).
 */
data class AppVersion(
    val status: String? = null,
    val expirationDateMs: Long = 0
)
