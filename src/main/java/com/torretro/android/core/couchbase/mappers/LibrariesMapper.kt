package com.torretro.android.core.couchbase.mappers

import com.torretro.android.core.couchbase.entities.DownloadableModule
import com.torretro.android.core.dao.UpdatableDatabase

class LibrariesMapper {

    /**
     * productId is turned into a String and products is left null; the source object is kept as
     * module.
     */
    fun map(updatableDatabase: UpdatableDatabase): DownloadableModule {
        return updatableDatabase.run {
            DownloadableModule(
                productId = productId.toString(),
                title = title,
                formattedSize = formattedSize,
                products = null,
                isBeingUpdated = isBeingUpdated,
                percentComplete = percentComplete.toInt(),
                module = updatableDatabase
            )
        }
    }
}
