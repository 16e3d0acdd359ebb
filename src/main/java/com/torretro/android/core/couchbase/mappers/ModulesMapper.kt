package com.torretro.android.core.couchbase.mappers

import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.dao.UpdatableDatabase

class ModulesMapper {

    fun map(updatableDatabase: UpdatableDatabase): ModuleDatabaseAdapterItem {
        // Inside run, this is updatableDatabase, so updatableDatabase holds the same object;
        // productId keeps its own type here.
        return updatableDatabase.run {
            ModuleDatabaseAdapterItem(
                name = title,
                id = productId,
                code = productCode,
                size = formattedSize,
                isExpired = isExpired,
                updatableDatabase = this
            )
        }
    }
}
