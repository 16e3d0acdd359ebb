/*
 * Builds a dataset's field list from its Couchbase details, turning the raw "fields" array into
 * DatasetField objects through a Gson round trip.
 */
package com.torretro.android.core.couchbase.usecase

import com.couchbase.lite.ResultSet
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.model.DatasetField

internal class GetDatasetFieldsUseCaseImpl(
    private val dataSource: LexiDataSource<out ResultSet>
) : GetDatasetFieldsUseCase {
    override suspend operator fun invoke(datasetCode: String): List<DatasetField> {
        val datasetFieldListType = object : TypeToken<ArrayList<DatasetField>>() {}.type
        // This is null when the details are missing, have no "fields" entry, or hold a value that
        // is not a list.
        val fieldList = dataSource.getDatasetDetails(datasetCode)?.toMap()?.get("fields") as? ArrayList<*>
        val gson = Gson()
        val fields: ArrayList<DatasetField>? = gson.fromJson(gson.toJsonTree(fieldList), datasetFieldListType)
        // Records each field's position, so the third field gets sortOrder 2.
        fields?.forEachIndexed { index, field ->  field.sortOrder = index }
        return fields ?: ArrayList()
    }
}
