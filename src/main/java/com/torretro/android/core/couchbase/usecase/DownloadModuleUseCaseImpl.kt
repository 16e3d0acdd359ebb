/*
 * Marks downloadable modules as selected and saves them through ModulesGateway.
 */
package com.torretro.android.core.couchbase.usecase

import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.entities.DownloadableModule

class DownloadModuleUseCaseImpl(
   private val modulesGateway: ModulesGateway
) : DownloadModuleUseCase {
    override suspend operator fun invoke(downloadable: List<Downloadable>) {
        // Other Downloadable types are dropped, and an empty result still reaches updateModule.
        val modules = downloadable.filterIsInstance<DownloadableModule>()
        modules.forEach {
            // Sets the flag on the caller's own objects before they are saved.
            it.database.isSelected = true
        }
        modulesGateway.updateModule(modules)

    }
}
