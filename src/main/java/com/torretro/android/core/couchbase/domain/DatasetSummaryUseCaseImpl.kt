/*
 * Loads a dataset summary through the edge service repository, handing it any cached copy and
 * refreshing the cache afterwards. invoke refuses to run offline, reads the cache under a key
 * derived from the dataset id, then calls fetchOrUpdateDatasetSummary. That method caches the
 * result as JSON only when it came from the server, then returns the repository's result
 * unchanged.
 */
package com.torretro.android.core.couchbase.domain

import com.google.gson.Gson
import com.torretro.android.core.couchbase.data.cache.CacheDataSource
import com.torretro.android.core.couchbase.data.cache.CacheDataSourceImpl
import com.torretro.android.core.data.EdgeServiceDatasetRepository
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.ondemand.DatasetSummary
import com.torretro.android.core.utils.ResultWrapper

internal class DatasetSummaryUseCaseImpl(
    private val cacheDataSource: CacheDataSource<DatasetSummary>,
    private val edgeServiceRepository: EdgeServiceDatasetRepository,

    ) : DatasetSummaryUseCase {
    override suspend fun invoke(datasetId: String): ResultWrapper<DatasetSummary> {
        // The offline check comes before the cache read, so no cached summary is returned offline.
        if (!LexiApplication.isOnline())
            return ResultWrapper.Failure(Exception("This feature is not supported in offline"))

        val cacheId = CacheDataSourceImpl.getDatasetSummaryId(datasetId)
        val datasetSummary =
            cacheDataSource.retrieveOnDemandResponse(cacheId, DatasetSummary::class.java) as? DatasetSummary
        return fetchOrUpdateDatasetSummary(datasetId, datasetSummary)
    }

    private suspend fun fetchOrUpdateDatasetSummary(
        datasetId: String,
        datasetSummaryLocal: DatasetSummary? = null,
    ): ResultWrapper<DatasetSummary> {
        val result = edgeServiceRepository.getDatasetSummary(datasetId, datasetSummaryLocal)
        if (result is ResultWrapper.Success) {
            val datasetSummary = result.data
            // Results not flagged fromServer, or with null data, skip the cache write.
            if (datasetSummary != null && result.fromServer) {
                val datasetSummaryJson =
                    Gson().toJson(datasetSummary)
                // This key uses the returned summary's own id, not the requested datasetId.
                val cacheId = CacheDataSourceImpl.getDatasetSummaryId(datasetSummary.id)
                cacheDataSource.cacheOnDemandResponse(datasetSummaryJson, cacheId)
            }
        }
        return result
    }
}
