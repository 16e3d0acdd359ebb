/*
 * Defines the closed set of offline content screen events; because the interface is sealed, a when
 * over it needs no else branch.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

sealed interface OfflineContentScreenEvent {
    object RefreshData : OfflineContentScreenEvent
    object OfflineDatabasesClicked : OfflineContentScreenEvent
    object ShowAutoUpdateDialog : OfflineContentScreenEvent
    object HideAutoUpdateDialog : OfflineContentScreenEvent
    /**
     * Sent by AutoUpdateInfoClickListener.
     */
    object AutoUpdateInfoClicked : OfflineContentScreenEvent
    object WifiOnlySelected : OfflineContentScreenEvent
    object WifiAndDataSelected : OfflineContentScreenEvent
    object SaveAutoUpdateState : OfflineContentScreenEvent
}
