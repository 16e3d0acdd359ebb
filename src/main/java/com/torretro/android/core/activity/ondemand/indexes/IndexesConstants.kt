/*
 * Four string mode values; each equals its constant name without the INDEX_SCREEN_MODE_ prefix,
 * and none is empty.
 */
package com.torretro.android.core.activity.ondemand.indexes

const val INDEX_SCREEN_MODE_SELECTED_DOC_INDEX = "SELECTED_DOC_INDEX"


const val INDEX_SCREEN_MODE_MULTI_DOC_INDEX = "MULTI_DOC_INDEX"


const val INDEX_SCREEN_MODE_INDEXES = "INDEXES"


const val INDEX_SCREEN_MODE_INDEX_ITEMS = "INDEX_ITEMS"
