/*
 * Contract for starting downloads of a list of downloadable entries.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.entities.Downloadable

interface DownloadLibraryUseCase {
    suspend operator fun invoke(downloadable: List<Downloadable>)
}
