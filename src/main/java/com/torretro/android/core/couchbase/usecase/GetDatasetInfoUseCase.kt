/*
 * Declares a lookup of a dataset's id from its code.
 */
package com.torretro.android.core.couchbase.usecase

interface GetDatasetInfoUseCase {
    suspend operator fun invoke(datasetCode: String): String?
}
