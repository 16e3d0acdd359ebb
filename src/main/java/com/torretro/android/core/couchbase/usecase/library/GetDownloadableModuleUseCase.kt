/*
 * Contract for a suspending list of entries that can be downloaded.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.entities.Downloadable

interface GetDownloadableModuleUseCase {
    suspend operator fun invoke(): List<Downloadable>
}
