/*
 * Serializable navigation destinations: a fixed database screen and an index search screen, each
 * with a constant route string, the search screen also carrying seven string fields as its
 * arguments.
 */
package com.torretro.android.core.activity.ondemand

import kotlinx.serialization.Serializable

@Serializable
internal sealed class DatabaseRoute(val route: String) {
    @Serializable
    internal object Database : DatabaseRoute("database")

    @Serializable
    data class IndexSearch(
        val datasetId: String,
        val datasetCode: String,
        val datasetName: String,
        val indexId: String,
        val indexName: String,
        val indexItemName: String,
        val mode: String,
    ) : DatabaseRoute("index_search")
}
