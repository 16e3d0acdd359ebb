/*
 * Contract for refreshing downloaded datasets named by the given codes.
 */
package com.torretro.android.core.couchbase.usecase

interface UpdateDatasetUseCase {
    suspend operator fun invoke(datasetCodes: List<String>)
}
