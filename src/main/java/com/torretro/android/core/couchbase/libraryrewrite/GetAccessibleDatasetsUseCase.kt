/*
 * Declares a suspending use case, called like a function, that returns a list of accessible
 * dataset models.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel

interface GetAccessibleDatasetsUseCase {
    suspend operator fun invoke(): List<CouchbaseAvailableDatasetModel>
}
