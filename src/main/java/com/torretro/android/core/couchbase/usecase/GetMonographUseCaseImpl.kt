/*
 * Loads monographs either from the local document repository, on the IO dispatcher, or from the
 * edge service dataset repository. Every loaded monograph then goes through processMonograph. That
 * step reorders its fields using the sort order kept in shared preferences for its dataset code,
 * then calls addIVCompatibilityLink. Edge-service results are used only when they are a Success
 * with data, and their fromServer flag is copied onto the returned monograph.
 */
package com.torretro.android.core.couchbase.usecase

import com.torretro.android.core.couchbase.data.DocumentRepository
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.LexiMonographField
import com.torretro.android.core.data.EdgeServiceDatasetRepository
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LexiSortableField
import com.torretro.android.core.utils.ResultWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetMonographUseCaseImpl(
    val documentRepository: DocumentRepository,
    private val application: LexiApplication,
    private val edgeServiceDatasetRepository: EdgeServiceDatasetRepository
) : GetMonographUseCase {

    override suspend fun invoke(docId: String, dataSetCode: String?): LexiMonograph? =
        withContext(Dispatchers.IO) {
            // Without a dataset code the repository's default dataset is used
            val monograph = if (dataSetCode == null) {
                documentRepository.getMonograph(docId)
            } else {
                documentRepository.getMonograph(docId, dataSetCode)
            }
            // A repository miss returns null without processing. A hit is wrapped in a one-element
            // list so it shares processMonograph with the list path.
            return@withContext monograph
                ?.let {
                    processMonograph(listOf(it))?.firstOrNull()
                }
        }

    override suspend fun getMonographList(docId: String, dataSetCode: String?): List<LexiMonograph>? =
        withContext(Dispatchers.IO) {
            // Without a dataset code the repository's default dataset is used
            val monographList = if (dataSetCode == null) {
                documentRepository.getMonographList(docId)
            } else {
                documentRepository.getMonographList(docId, dataSetCode)
            }
            // A null list from the repository passes through processMonograph as null.
            return@withContext processMonograph(
                monographList
            )
        }

    override suspend fun getMonographOnDemand(docId: String, datasetId: String): LexiMonograph? {
        // Any non-Success or null result ends as null in handleDocumentResult.
        val result = edgeServiceDatasetRepository.getDocument(
            datasetId,
            docId
        )
        return handleDocumentResult(result)
    }

    override suspend fun getMonographOnDemandByGlobalId(globalId: String, datasetId: String): LexiMonograph? {
        // Unlike getDocument, this call takes the identifier before the dataset id.
        val result = edgeServiceDatasetRepository.getDocumentByGlobalId(
            globalId,
            datasetId
        )
        return handleDocumentResult(result)
    }

    /**
     * Success with null data also yields null. processMonograph returns the list it was given, so
     * the first element is the same object, and fromServer is set on it.
     */
    private suspend fun handleDocumentResult(resultWrapper: ResultWrapper<LexiMonograph>?): LexiMonograph? {
        if (resultWrapper is ResultWrapper.Success) {
            val monograph = resultWrapper.data
            val fromServer = resultWrapper.fromServer
            monograph?.let {
                val processedMonograph = processMonograph(listOf(it))?.firstOrNull()
                processedMonograph?.fromServer = fromServer
                return processedMonograph
            }
        }
        return null
    }

    /**
     * Monographs are changed in place and the same list instance is returned. A null input gives
     * null, and an empty list is returned untouched.
     */
    override suspend fun processMonograph(monographList: List<LexiMonograph>?): List<LexiMonograph>? {
        return monographList?.apply {
            monographList.forEach {
                it.fields = reorderMonograph(it)
                it.addIVCompatibilityLink()
            }
        }
    }

    /**
     * When the monograph has no dataset code, or sorting returns null, its fields are kept in
     * their existing order.
     */
    private fun reorderMonograph(lexiMonograph: LexiMonograph): MutableList<LexiMonographField> {
        // With no dataset code and null fields, a new empty ArrayList is returned.
        return (lexiMonograph.fields.run {
            lexiMonograph.datasetCode?.let {
                SharedPreferencesManager.getInstance(application).sortFields(
                    it,
                    this as MutableList<LexiSortableField>
                )
            }
        } ?: lexiMonograph.fields ?: arrayListOf()) as MutableList<LexiMonographField>
    }
}
