/*
 * Pairs a module's display and progress state with the UpdatableDatabase it belongs to. Progress
 * fields change in place, while equality and hashing depend only on id, so a copy carrying newer
 * progress still matches the original in collections.
 */
package com.torretro.android.core.couchbase.entities

import com.torretro.android.core.dao.UpdatableDatabase

data class DownloadableModule(
        override val id: String,
        override val name: String,
        override val size: String?,
        override val description: String?,
        override var isUpdating: Boolean?,
        override var updatePercentComplete: Int?,
        val database: UpdatableDatabase,
        override val totalParts: Int? = 0,
        override val currentPart: Int? = 0,
        override var isReplicatingOrUnzipping: Boolean? = false,
        override var isWaiting: Boolean? = false,
        override var errorMessage: String? = null) : Downloadable {


    /**
     * Builds a separate instance from another's values, so later progress changes to either one
     * leave the other alone, though both share one database object.
     */
    constructor(downloadableModule: DownloadableModule) : this(downloadableModule.id, downloadableModule.name,
            downloadableModule.size, downloadableModule.description, downloadableModule.isUpdating,
            downloadableModule.updatePercentComplete, downloadableModule.database,
            downloadableModule.totalParts, downloadableModule.currentPart,
            downloadableModule.isReplicatingOrUnzipping, downloadableModule.isWaiting)

    // Modules are identified by id alone
    override fun equals(other: Any?): Boolean {
        return other is DownloadableModule && other.id == id
    }

    /**
     * Hashes only id, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
