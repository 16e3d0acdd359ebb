/*
 * Loads one index of a dataset through the edge service repository, passing any cached copy along
 * and updating the cache afterwards. invoke fails at once when offline, looks up the cache under a
 * key built from both the dataset and index ids, then calls fetchOrUpdateIndex. That method stores
 * non-null, server-sourced results as JSON and returns the repository's result as is.
 */
package com.torretro.android.core.couchbase.domain

import com.google.gson.Gson
import com.torretro.android.core.couchbase.data.cache.CacheDataSource
import com.torretro.android.core.couchbase.data.cache.CacheDataSourceImpl
import com.torretro.android.core.data.EdgeServiceDatasetRepository
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.ondemand.DatasetIndex
import com.torretro.android.core.utils.ResultWrapper

internal class IndexUseCaseImpl(
    private val cacheDataSource: CacheDataSource<DatasetIndex>,
    private val edgeServiceRepository: EdgeServiceDatasetRepository
) : IndexesUseCase {
    override suspend fun invoke(
        datasetId: String,
        indexId: String,
        modified: String?
    ): ResultWrapper<DatasetIndex> {
        if (!LexiApplication.isOnline())
            return ResultWrapper.Failure(Exception("This feature is not supported in offline"))

        val cacheId = CacheDataSourceImpl.getIndexId(datasetId, indexId)
        // A missing entry or a failed cast yields null, so the repository gets no local copy.
        val localData = cacheDataSource.retrieveOnDemandResponse(cacheId, DatasetIndex::class.java) as? DatasetIndex
        return fetchOrUpdateIndex(datasetId, indexId, localData)
    }

    private suspend fun fetchOrUpdateIndex(
        datasetId: String,
        indexId: String,
        indexes: DatasetIndex? = null,
    ): ResultWrapper<DatasetIndex> {
        val result = edgeServiceRepository.getIndex(datasetId, indexes, indexId)
        if (result is ResultWrapper.Success) {
            val serverData = result.data
            // Only fresh server data is cached; other results are returned without a write.
            if (serverData != null && result.fromServer) {
                val indexJson =
                    Gson().toJson(serverData)
                // The same key as the lookup in invoke, so the next call reads this entry.
                val cacheId = CacheDataSourceImpl.getIndexId(datasetId, indexId)
                cacheDataSource.cacheOnDemandResponse(indexJson, cacheId)
            }
        }
        return result
    }
}
