package com.torretro.android.core.couchbase.library

import com.torretro.android.core.dao.UpdatableDatabase

data class ModuleDatabaseAdapterItem(
    override val name: String,
    override val size: String,
    override val code: String? = null,
    override val id: Int?,
    private val isExpired: Boolean? = null,
    override val description: String? = null,
    val updatableDatabase: UpdatableDatabase,
) : DatabaseAdapterItem {

    /**
     * Returns the constructor value, null when none was given.
     */
    override fun isExpired(): Boolean? {
        return isExpired
    }

    /**
     * Always 0 for every item.
     */
    override fun getIndex(): Int? {
        return 0
    }
}
