/*
 * Holds the auto-update screen's module list and formatted dataset update date.
 */
package com.torretro.android.core.activity.ondemand.autoupdate

import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem

data class AutoUpdateScreenUIState(
    val modulesList: List<ModuleDatabaseAdapterItem> = emptyList(),
    val datasetContentUpdateInfo: String = ""
)
