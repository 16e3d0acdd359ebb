/*
 * Holds one-shot screen events as state; openAutoUpdateInfo starts consumed until the view model
 * triggers it.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

import com.torretro.android.core.utils.compose_utils.StateEvent
import com.torretro.android.core.utils.compose_utils.consumed

data class OfflineContentStateEvent(
    val openAutoUpdateInfo: StateEvent = consumed,
)
