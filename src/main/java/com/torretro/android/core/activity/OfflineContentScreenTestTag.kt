package com.torretro.android.core.activity

/**
 * A singleton utils class, which contains test tags for Compose UI elements used in the OfflineContentActivity
 * class  used
 * only in test cases.
 */
@Suppress("ConstPropertyName")
object OfflineContentScreenTestTag {
    /**
     * Tests look these values up by exact string.
     */
    const val OFFLINE_CONTENT_TITLE = "offlineContentTitle"
    const val OFFLINE_DATABASES = "offlineDatabases"
}
