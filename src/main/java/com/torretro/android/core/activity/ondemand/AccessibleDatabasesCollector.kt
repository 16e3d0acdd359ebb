/*
 * Reloads the accessible databases from the activity's view model into a Compose state every time
 * the network UI state flow emits.
 */
package com.torretro.android.core.activity.ondemand

import androidx.compose.runtime.MutableState
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import kotlinx.coroutines.flow.FlowCollector

internal class AccessibleDatabasesCollector<T>(
    private val activity: DatabasesActivity,
    private val accessibleDatabases: MutableState<List<UpdatableDatabase>?>,
) : FlowCollector<NetworkSensitiveUIState> {
    override suspend fun emit(value: NetworkSensitiveUIState) {
        // The emitted state is never inspected, so each emission, whatever its value, triggers a
        // fresh lookup that replaces the whole list.
        accessibleDatabases.value = activity.viewModel.getAccessibleDatabases()
    }
}
