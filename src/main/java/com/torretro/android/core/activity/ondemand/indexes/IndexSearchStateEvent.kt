/*
 * Holds a one-shot state event; openHomeScreenEvent starts as consumed, so nothing is pending by
 * default.
 */
package com.torretro.android.core.activity.ondemand.indexes

import com.torretro.android.core.utils.compose_utils.StateEvent
import com.torretro.android.core.utils.compose_utils.consumed

data class IndexSearchStateEvent(
    val openHomeScreenEvent: StateEvent = consumed
)
