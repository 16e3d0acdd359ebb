/*
 * A sealed set whose only case is the singleton OpenHomeScreen, so a `when` needs one branch.
 */
package com.torretro.android.core.activity.ondemand.indexes

sealed interface IndexSearchStateEventConsumed {
    object OpenHomeScreen : IndexSearchStateEventConsumed
}
