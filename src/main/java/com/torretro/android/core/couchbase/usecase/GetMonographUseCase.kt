/*
 * Declares monograph retrieval: fetching one monograph or a list by document id with an optional
 * dataset code, processing lists, and on-demand lookups by document or global id within a dataset.
 */
package com.torretro.android.core.couchbase.usecase

import com.torretro.android.core.couchbase.data.model.LexiMonograph

interface GetMonographUseCase {
    suspend operator fun invoke(docId: String, dataSetCode: String? = null): LexiMonograph?
    suspend fun processMonograph(monographList: List<LexiMonograph>?): List<LexiMonograph>?
    suspend fun getMonographList(docId: String, dataSetCode: String? = null):List<LexiMonograph>?
    suspend fun getMonographOnDemand(docId: String, datasetId: String): LexiMonograph?
    suspend fun getMonographOnDemandByGlobalId(globalId: String, datasetId: String): LexiMonograph?
}
