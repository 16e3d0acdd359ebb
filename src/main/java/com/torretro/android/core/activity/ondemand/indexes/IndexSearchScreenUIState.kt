/*
 * An immutable screen state in which every field has a default, so a bare constructor call gives
 * an empty starting state.
 */
package com.torretro.android.core.activity.ondemand.indexes

import com.torretro.android.core.utils.TextValue

/**
 * searchItems is nullable and starts as null, unlike indexItems, which starts empty; mode starts
 * as an empty string, which matches none of the INDEX_SCREEN_MODE constants.
 */
data class IndexSearchScreenUIState(
    val mode: String = "",
    val searchQuery: String = "",
    val searchItems: List<IndexSearchItemDisplay>? = null,
    val datasetId: String = "",
    val datasetName: String = "",
    val datasetCode: String = "",
    val indexId: String = "",
    val indexName: String = "",
    val indexItemName: String = "",
    val datasetDescription: String = "",
    val isDatabaseInfoVisible: Boolean = false,
    val isDatasetIndexActive: Boolean = false,
    val indexItems: List<IndexSearchItemDisplay> = emptyList(),
    val titles: Map<String, String> = emptyMap(),
    val errorMessage: TextValue? = null,
    val downloadRequiredVisible: Boolean = false,
    val isDatasetDownloaded: Boolean = false,
    val isOfflineToggleOn: Boolean = false,

    )
