/*
 * Answers the accessible-datasets use case by returning the result of getAccessibleDatasets from
 * the gateway unchanged. The gateway is a public val, so other code can reach it directly as well.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.data.DataSetsGateway
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel

class GetAccessibleDatasetsUseCaseImpl(
    val dataSetsGateway: DataSetsGateway
): GetAccessibleDatasetsUseCase {
    override suspend operator fun invoke(): List<CouchbaseAvailableDatasetModel> {
        return dataSetsGateway.getAccessibleDatasets()
    }
}
