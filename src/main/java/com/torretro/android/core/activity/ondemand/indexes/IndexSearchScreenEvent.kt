/*
 * A sealed set of screen events: a selected index item and a changed query carry data, and every
 * other case is a singleton object, so a `when` over them can be exhaustive.
 */
package com.torretro.android.core.activity.ondemand.indexes

sealed interface IndexSearchScreenEvent {
    data class IndexItemSelected(val indexItem: IndexSearchItemDisplay.IndexItemDisplay) : IndexSearchScreenEvent
    data class SearchQueryChanged(val query: String): IndexSearchScreenEvent
    object ErrorMessageShowed: IndexSearchScreenEvent
    object DatabaseInfoDismissed : IndexSearchScreenEvent
    object DatabaseInfoClicked : IndexSearchScreenEvent
    object DownloadRequiredDialogDismissed : IndexSearchScreenEvent
    object DownloadRequiredDialogShowed : IndexSearchScreenEvent
}
