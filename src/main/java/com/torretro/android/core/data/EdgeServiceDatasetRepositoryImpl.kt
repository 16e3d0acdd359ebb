/*
 * Fetches dataset summaries, indexes and monograph documents from the edge service, and falls back
 * to earlier copies when the network gives nothing new. Each request passes the cached copy's
 * modified value, so the server can reply 304 instead of resending. Summaries and indexes get
 * their cached copy from the caller. Documents are looked up in the cache store, either directly
 * or through a global-id entry that maps to a document id. A 200 document response is parsed,
 * saved, and linked to its global id. Each Success flag is true for network data and false for
 * cached data.
 */
package com.torretro.android.core.data

import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.cache.CacheDataSource
import com.torretro.android.core.couchbase.data.cache.CacheDataSourceImpl
import com.torretro.android.core.couchbase.data.model.DocumentIdCacheEntry
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.model.ondemand.DatasetIndex
import com.torretro.android.core.model.ondemand.DatasetIndexMultiItem
import com.torretro.android.core.model.ondemand.DatasetSummary
import com.torretro.android.core.service.edge.LexiMobileEdgeService
import com.torretro.android.core.settings.AppSettings
import com.torretro.android.core.utils.ResultWrapper
import java.net.HttpURLConnection
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.ResponseBody
import retrofit2.Response

internal class EdgeServiceDatasetRepositoryImpl(
    private val lexiMobileEdgeService: LexiMobileEdgeService,
    cacheDataSource: CacheDataSource<out ResultSet>,
) : EdgeServiceDatasetRepository {

    /**
     * The incoming source is projected with out, so methods that take ResultSet cannot be called
     * on it; this unchecked cast makes them callable.
     */
    @Suppress("UNCHECKED_CAST")
    private val cacheDataSource: CacheDataSource<ResultSet> =
        cacheDataSource as CacheDataSource<ResultSet>

    /**
     * This value lives only in this instance's memory and is never written to the cache. It is
     * changed only through selectIndexItem.
     */
    private var selectedDatasetIndexMultiItem: DatasetIndexMultiItem? = null

    override suspend fun getDatasetSummary(
        datasetId: String,
        cachedDatasetSummary: DatasetSummary?,
    ): ResultWrapper<DatasetSummary> {
        // A thrown exception other than cancellation becomes a null response, and handleResponse treats that like any
        // other non-200 result.
        val datasetIndexResponse = try {
            lexiMobileEdgeService.getIndexesForDataset(
                datasetId = datasetId,
                modified = cachedDatasetSummary?.modified,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (ignore: Exception) {
            null
        }

        return datasetIndexResponse.handleResponse(cachedDatasetSummary)
    }

    override suspend fun getIndex(
        datasetId: String,
        cachedIndex: DatasetIndex?,
        indexId: String?,
    ): ResultWrapper<DatasetIndex> {
        // The cached index's id takes priority over indexId. If both are null, the !! throws
        // inside the try, which yields a null response; with no cached index, handleResponse then
        // returns Failure.
        val id = cachedIndex?.id ?: indexId
        val indexResponse = try {
            lexiMobileEdgeService.getIndex(
                datasetId = datasetId,
                indexId = id!!,
                modified = cachedIndex?.modified,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (ignore: Exception) {
            null
        }

        return indexResponse.handleResponse(cachedIndex)
    }

    override suspend fun getDocument(
        datasetId: String,
        documentId: String,
    ): ResultWrapper<LexiMonograph> {
        // The stored copy's modified value lets the server answer 304, in which case this stored
        // copy is returned.
        val storedMonograph = retrieveDocumentFromCache(
            CacheDataSourceImpl.getDocumentId(datasetId, documentId),
        )

        val documentResponse = try {
            lexiMobileEdgeService.getDocument(
                datasetId = datasetId,
                docId = documentId,
                lastModifiedTimestamp = storedMonograph?.modified,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (ignore: Exception) {
            null
        }

        return documentResponse.handleDocumentResponse(storedMonograph, datasetId)
    }

    override suspend fun getDocumentByGlobalId(
        globalId: String,
        datasetId: String,
    ): ResultWrapper<LexiMonograph> {
        // This is a two-step lookup: the global-id entry yields a document id, which then keys the
        // stored monograph. If either step misses, the request is sent without a timestamp.
        val storedMonograph =
            retrieveDocumentIdFromCache(
                CacheDataSourceImpl.getGlobalIdEntry(datasetId, globalId),
            )?.let { documentId ->
                retrieveDocumentFromCache(
                    CacheDataSourceImpl.getDocumentId(
                        datasetId,
                        documentId,
                    ),
                )
            }

        val documentByGlobalIdResponse = try {
            lexiMobileEdgeService.getDocumentByGlobalId(
                datasetId = datasetId,
                globalId = globalId,
                lastModifiedTimestamp = storedMonograph?.modified,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (ignore: Exception) {
            null
        }

        return documentByGlobalIdResponse.handleDocumentResponse(storedMonograph, datasetId)
    }

    private suspend fun retrieveDocumentFromCache(cacheKey: String): LexiMonograph? {
        return cacheDataSource.retrieveOnDemandResponse(
            documentId = cacheKey,
            returnType = LexiMonograph::class.java,
        ) as? LexiMonograph
    }

    private suspend fun retrieveDocumentIdFromCache(cacheKey: String): String? {
        return (
            cacheDataSource.retrieveOnDemandResponse(
                documentId = cacheKey,
                returnType = DocumentIdCacheEntry::class.java,
            ) as? DocumentIdCacheEntry
            )?.documentId
    }

    /**
     * Only a 200 response refreshes the cache. A 304 succeeds only when a stored monograph exists;
     * a 304 with nothing stored, any other code, or a null response gives Failure carrying the
     * error body text.
     */
    private suspend fun Response<ResponseBody>?.handleDocumentResponse(
        storedMonograph: LexiMonograph?,
        datasetId: String,
    ): ResultWrapper<LexiMonograph> {
        return if (this?.code() == HttpURLConnection.HTTP_OK) {
            // The body is read to a string once, because the same text is both parsed and cached
            // verbatim.
            val responseBody = this.body()?.string()
            val lexiMonograph = AppSettings.gson.fromJson(responseBody, LexiMonograph::class.java)
            cacheDocumentInfo(responseBody, lexiMonograph, datasetId)
            ResultWrapper.Success(lexiMonograph, true)
        } else if (this?.code() == HttpURLConnection.HTTP_NOT_MODIFIED && storedMonograph != null) {
            ResultWrapper.Success(storedMonograph, false)
        } else {
            ResultWrapper.Failure(exception = Throwable(this?.errorBody()?.string()))
        }
    }

    private suspend fun cacheDocumentInfo(
        responseBody: String?,
        lexiMonograph: LexiMonograph?,
        datasetId: String,
    ) {
        // Caching is skipped when the body or the parsed monograph is null.
        if (responseBody == null || lexiMonograph == null) return

        val documentCacheKey = lexiMonograph.id?.toString() ?: return

        cacheDataSource.cacheOnDemandResponse(
            jsonString = responseBody,
            documentId = CacheDataSourceImpl.getDocumentId(datasetId, documentCacheKey),
        )

        // The document itself is already cached at this point. A missing globalId only skips the
        // global-id mapping.
        val globalIdCacheKey = lexiMonograph.globalId?.toString() ?: return

        // This entry lets getDocumentByGlobalId resolve a global id back to this document's cache
        // key within the same dataset.
        val entryFromGlobalId = DocumentIdCacheEntry(
            datasetId,
            globalIdCacheKey,
            documentCacheKey,
        )

        cacheDataSource.cacheOnDemandResponse(
            jsonString = AppSettings.gson.toJson(entryFromGlobalId),
            documentId = CacheDataSourceImpl.getGlobalIdEntry(datasetId, globalIdCacheKey),
        )
    }

    override fun selectIndexItem(datasetIndexMultiItem: DatasetIndexMultiItem) {
        selectedDatasetIndexMultiItem = datasetIndexMultiItem
    }

    override fun getSelectedIndexItem(): DatasetIndexMultiItem? {
        return selectedDatasetIndexMultiItem
    }

    /**
     * Unlike handleDocumentResponse, any non-200 outcome, including a null response, falls back to
     * storedData. For example, a 304 with a cached summary gives Success(cached, false), while a
     * 500 with no cached data gives Failure with an empty Throwable.
     */
    private fun <T> Response<T>?.handleResponse(storedData: T?): ResultWrapper<T> {
        return if (this?.code() == HttpURLConnection.HTTP_OK) {
            ResultWrapper.Success(this.body() as T, true)
        } else if (storedData != null) {
            ResultWrapper.Success(storedData, false)
        } else {
            ResultWrapper.Failure(Throwable())
        }
    }
}
