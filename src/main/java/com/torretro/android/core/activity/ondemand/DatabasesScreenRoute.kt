/*
 * Shows the databases list screen and decides what happens when a database is picked for search.
 * When the app should work online, it pushes an index-search destination in INDEXES mode with
 * blank index fields. Otherwise it opens the offline index activity if the dataset is on the
 * device, or shows a download prompt.
 */
package com.torretro.android.core.activity.ondemand

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavBackStackEntry

import com.torretro.android.core.couchbase.index.IndexActivity
import com.torretro.android.core.model.LexiApplication

class DatabasesScreenRoute(private val activity: DatabasesActivity) {

    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Kept across recompositions; the dialog's dismiss callback sets it back to false, which
        // removes the dialog on the next recomposition.
        var showDownloadDialog by remember { mutableStateOf(false) }
        if (showDownloadDialog) {
            activity.ShowDownloadRequiredDialog { showDownloadDialog = false }
        }

        // Keyed on the activity, so the same lambda instance is reused across recompositions
        // unless the activity changes.
        val databasesOnSearch: (String, String, String) -> Unit = remember(activity) {
            { id: String, name: String, code: String ->
                if (LexiApplication.shouldPerformOnline()) {
                    // With the safe call, nothing happens if the activity has no navigation
                    // controller.
                    activity.navController?.navigate(
                        DatabaseRoute.IndexSearch(
                            id,
                            code,
                            name,
                            "",
                            "",
                            "",
                            "INDEXES",
                        )
                    )
                } else {
                    // Offline index search needs the dataset on the device
                    if (activity.viewModel.isDatasetDownloaded(code)) {
                        activity.startActivity(IndexActivity.getIntent(activity, code, name, ""))
                    } else {
                        showDownloadDialog = true
                    }
                }
            }
        }

        activity.DatabasesScreen(databasesOnSearch)
    }
}
