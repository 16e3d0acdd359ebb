/*
 * Holds one adapter row's display fields together with the UpdatableDatabase it represents.
 */
package com.torretro.android.core.couchbase.library

import com.torretro.android.core.dao.UpdatableDatabase

data class ModuleDatabaseAdapterItem(
    override val name: String,
    override val size: String,
    override val code: String? = null,
    override val id: Int?,
    override val isExpired: Boolean? = null,
    override val description: String? = null,
    val updatableDatabase: UpdatableDatabase,
) : DatabaseAdapterItem {

    /**
     * Returns 0 for every instance, whatever its other fields.
     */
    override val index: Int? get() {
        return 0
    }
}
