/*
 * Immutable offline content screen state; any change means a new instance, for example via copy.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

import com.torretro.android.core.R
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.utils.TextValue

/**
 * Defaults: dialog flag false, auto_update_wifi_data as selection, null status, connectivity
 * IS_HIDDEN.
 */
data class OfflineContentScreenUIState(
    val autoUpdateDialogState: Boolean = false,
    val selectedAutoUpdateValue: TextValue =
        TextValue.ResourceValue(R.string.auto_update_wifi_data),
    val offlineDatasetsStatus: String? = null,
    val userWentToOfflineDatabases: Boolean = false,
    val connectivityState: NetworkSensitiveUIState = NetworkSensitiveUIState.IS_HIDDEN
)
