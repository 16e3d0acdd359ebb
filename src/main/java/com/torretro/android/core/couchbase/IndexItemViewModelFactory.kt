/*
 * Builds IndexItemViewModel instances for a ViewModelProvider, injecting the index-item and
 * document-existence use cases given to the factory's constructor, and throws
 * IllegalArgumentException for any class it cannot produce.
 */
package com.torretro.android.core.couchbase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torretro.android.core.couchbase.indexItem.IndexItemViewModel
import com.torretro.android.core.couchbase.usecase.index.CheckDocumentExistsUsCase
import com.torretro.android.core.couchbase.usecase.index.IndexItemUseCase
import com.torretro.android.core.model.LexiApplication

class IndexItemViewModelFactory(
    private val application: LexiApplication,
    private val indexItemUseCase: IndexItemUseCase,
    private val checkDocumentUseCase: CheckDocumentExistsUsCase
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true for IndexItemViewModel or any supertype such as ViewModel, so a
        // request for a subclass throws.
        if (!modelClass.isAssignableFrom(IndexItemViewModel::class.java))
            throw IllegalArgumentException("${this::class.java.simpleName} doesn't have handler for ${modelClass.simpleName}")

        // The unchecked cast to T holds because T was checked to be a supertype of
        // IndexItemViewModel.
        return IndexItemViewModel(
            indexItemUseCase = indexItemUseCase,
            checkDocumentExistsUsCase = checkDocumentUseCase
        ) as T
    }
}
