/*
 * Reads a dataset's details and returns their "id" entry, or null when the dataset or its id is
 * absent.
 */
package com.torretro.android.core.couchbase.usecase

import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.LexiDataSource

internal class GetDatasetInfoUseCaseImpl(
    private val dataSource: LexiDataSource<out ResultSet>
) : GetDatasetInfoUseCase {
    override suspend fun invoke(datasetCode: String): String? {
        val dataset = dataSource.getDatasetDetails(datasetCode)?.toMap()
        return dataset?.get("id") as String?
    }
}
