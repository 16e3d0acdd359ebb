/*
 * Gives the index-search screen its two callbacks. The first pushes another index-search
 * destination that carries the chosen index, item and mode, so each step deeper adds a back-stack
 * entry. The second logs a usage event for a non-empty query and then opens the monograph activity
 * for the chosen document.
 */
package com.torretro.android.core.activity.ondemand

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry

import com.torretro.android.core.activity.ondemand.indexes.IndexSearchRoute
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.usage.LexiUsageEvents

class IndexSearchRouteContent(private val activity: DatabasesActivity) {

    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The route takes its arguments in a different order from this lambda: code comes before
        // name.
        val indexSearchOnSearch: (String, String, String, String, String, String, String) -> Unit = remember(activity) {
            { id: String, name: String, code: String, indexId: String, indexName: String, indexItemName: String, mode: String ->
                activity.navController?.navigate(
                    DatabaseRoute.IndexSearch(
                        id,
                        code,
                        name,
                        indexId,
                        indexName,
                        indexItemName,
                        mode,
                    )
                )
            }
        }

        val indexSearchOnMonograph = remember(activity) {
            { query: String, datasetId: String, docId: String, name: String, indexName: String, databaseCode: String ->
                val parsedId = try {
                    datasetId.toInt()
                } catch (e: NumberFormatException) {
                    null
                }
                // Only non-empty queries are logged, but the monograph opens in either case.
                if (query.isNotEmpty()) {
                    // The usage event records the raw datasetId string, not the parsed number.
                    LexiApplication.getApplication().lexiUsageManager.logUsage(
                        LexiUsageEvents.searchIndex(
                            query,
                            databaseCode,
                            datasetId,
                            name,
                            docId,
                            indexName
                        )
                    )
                }
                activity.startActivity(MonographActivity.getIntent(activity, docId, parsedId))
            }
        }

        IndexSearchRoute(
            indexSearchOnSearch,
            indexSearchOnMonograph,
        )
    }
}
