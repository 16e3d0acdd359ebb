package com.torretro.android.core.couchbase.library

/**
 * Common interface that the classes needing to be added
 * and used by the DatabaseAdapter class implement.
 */
interface DatabaseAdapterItem {

    /**
     * Every member is nullable, so implementers may leave any of them unset.
     */
    val name: String?
    val code: String?
    val description: String?
    val isExpired: Boolean?
    val size: String?
    val index: Int?
    val id: Int?
}
