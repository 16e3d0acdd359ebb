/*
 * Declares the contract for starting downloads from a list of Downloadable entries.
 */
package com.torretro.android.core.couchbase.usecase

import com.torretro.android.core.couchbase.entities.Downloadable

interface DownloadModuleUseCase {
    suspend operator fun invoke(downloadable: List<Downloadable>)
}
