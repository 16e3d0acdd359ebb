/*
 * Keeps only the module entries among the downloadables, marks each one's database as selected,
 * then sends that list to the modules gateway.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.entities.DownloadableModule

class DownloadLibraryUseCaseImpl(private val modulesGateway: ModulesGateway) :
    DownloadLibraryUseCase {
    override suspend fun invoke(downloadable: List<Downloadable>) {
        // The flag is set on the caller's own objects before the gateway sees them; with no
        // modules the gateway still gets an empty list.
        downloadable.filterIsInstance<DownloadableModule>().onEach {
            it.database.isSelected = true
        }.also {
            modulesGateway.updateModule(it)
        }
    }
}
