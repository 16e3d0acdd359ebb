package com.torretro.android.core.couchbase.mappers

import com.torretro.android.core.couchbase.entities.DownloadableModule
import com.torretro.android.core.dao.UpdatableDatabase

class LibrariesMapper {

    /**
     * productId is turned into a String and description is left null; the source object is kept
     * as database.
     */
    fun map(updatableDatabase: UpdatableDatabase): DownloadableModule {
        return updatableDatabase.run {
            DownloadableModule(
                id = productId.toString(),
                name = title,
                size = formattedSize,
                description = null,
                isUpdating = isBeingUpdated,
                updatePercentComplete = percentComplete.toInt(),
                database = updatableDatabase
            )
        }
    }
}
