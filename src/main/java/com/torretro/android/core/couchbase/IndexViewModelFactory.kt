/*
 * Supplies IndexViewModel to a ViewModelProvider, wiring in the dataset-indexes use case given at
 * construction and throwing IllegalArgumentException, naming both classes, for any class it cannot
 * produce.
 */
package com.torretro.android.core.couchbase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torretro.android.core.couchbase.index.IndexViewModel
import com.torretro.android.core.couchbase.usecase.index.DatasetIndexesUseCase
import com.torretro.android.core.model.LexiApplication

class IndexViewModelFactory constructor(
    private val application: LexiApplication,
    private val datasetIndexesUseCase: DatasetIndexesUseCase
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for IndexViewModel or one of its supertypes.
        if (!modelClass.isAssignableFrom(IndexViewModel::class.java))
            throw IllegalArgumentException("${this::class.java.simpleName} doesn't have handler for ${modelClass.simpleName}")

        return IndexViewModel(indexesUseCase = datasetIndexesUseCase) as T
    }
}
