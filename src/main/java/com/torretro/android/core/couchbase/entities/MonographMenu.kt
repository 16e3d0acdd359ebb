/*
 * Groups the optional monograph menu entries; each defaults to null, so callers set only the
 * entries that exist and the rest stay absent.
 */
package com.torretro.android.core.couchbase.entities

data class MonographMenu(val ivCompatibilityItem: IVCompatibilityItem? = null,
                         val interactionsItem: InteractionsItem? = null,
                         val drugIdItem: DrugIdItem? = null,
                         val adultItem: AdultItem? = null,
                         val pediatricItem: PediatricItem? = null,
                         val bookmarksItem: BookmarksItem? = null)
