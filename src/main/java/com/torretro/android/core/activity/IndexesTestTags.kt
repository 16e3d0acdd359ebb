package com.torretro.android.core.activity

/**
 * A singleton utils class, which contains test tags for Compose UI elements of the indexes screen, used
 * only in test cases.
 */
@Suppress("ConstPropertyName")
object IndexesTestTags {
    /**
     * These three states have separate tags so tests can tell loading, empty results and missing
     * databases apart.
     */
    const val INDEXES_LOADER = "indexesLoader"
    const val NO_RESULTS_FOUND = "noResultsFound"
    const val NO_DATABASES_FOUND = "noDatabasesFound"
}
