package com.torretro.android.core.couchbase.index

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torretro.android.core.couchbase.data.model.LexiIndex
import com.torretro.android.core.couchbase.usecase.index.DatasetIndexesUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The view model class to manage the index list of a dataset.
 */
class IndexViewModel(private val indexesUseCase: DatasetIndexesUseCase) : ViewModel() {

    // Live data
    val datasetIndexes = MutableLiveData<List<LexiIndex>>()

    /**
     * Fetch index list of a dataset
     */
    fun getDatasetIndexes(datasetCode: String) : Job {
        // Runs the use case off the main thread and is cancelled when the model is cleared.
        return viewModelScope.launch(Dispatchers.IO) {
            val indexes = indexesUseCase.invoke(datasetCode)
            // postValue is needed off the main thread; if several values are posted before
            // delivery, only the last one arrives.
            datasetIndexes.postValue(indexes)
        }
    }
}
