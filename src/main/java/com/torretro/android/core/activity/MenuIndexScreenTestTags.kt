package com.torretro.android.core.activity

/**
 * A singleton utils class, which contains test tags for Compose UI elements used in the MenuIndexScreen class  used
 * only in test cases.
 */
@Suppress("ConstPropertyName")
object MenuIndexScreenTestTags {
    const val INDEX_TITLE = "indexTitle"
    const val DATABASE_INFO_ICON = "databaseInfoIcon"
    /**
     * Values mix casings and are matched case-sensitively, so keep them exactly as written.
     */
    const val INDEX_NAME = "IndexName"
    const val INDEX_SUBINDEX_TITLE = "IndexSubIndexTitle"
    const val INDEX_SEARCH = "IndexSearch"
    const val SUB_INDEX_FILTER_TEXT_FIELD = "SubIndexFilterTextField"
}
