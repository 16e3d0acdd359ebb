/*
 * Lists the options the monograph sheet can report as chosen.
 */
package com.torretro.android.core.couchbase.monograph

enum class MonographMoreSheetAction {
    IV_COMPATIBILITY,
    INTERACTIONS,
    DRUG_ID,
    ADULT,
    PEDIATRIC,
    PRINT,
    REORDER_FIELDS
}
