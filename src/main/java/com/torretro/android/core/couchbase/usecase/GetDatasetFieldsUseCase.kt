/*
 * Declares a lookup of a dataset's field list by its code.
 */
package com.torretro.android.core.couchbase.usecase

import com.torretro.android.core.model.DatasetField

interface GetDatasetFieldsUseCase {
    suspend operator fun invoke(datasetCode: String): List<DatasetField>
}
