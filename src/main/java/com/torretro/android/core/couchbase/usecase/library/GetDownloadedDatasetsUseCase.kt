/*
 * Contract returning downloaded datasets as adapter items; the list may be null.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.library.DatabaseAdapterItem

interface GetDownloadedDatasetsUseCase {
    suspend operator fun invoke(): List<DatabaseAdapterItem>?
}
