/*
 * Enumerates monograph errors, with one constant, for a failed content update.
 */
package com.torretro.android.core.couchbase.monograph

enum class MONOGRAPH_ERROR {
    CONTENT_UPDATE_FAILED,
}
