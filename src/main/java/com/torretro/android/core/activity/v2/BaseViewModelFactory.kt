/*
 * Builds BaseViewModel instances for ViewModelProvider, passing each one the same use case, and
 * rejects any other requested class.
 */
package com.torretro.android.core.activity.v2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torretro.android.core.couchbase.usecase.search.LiveSearchUseCase

class BaseViewModelFactory(private val liveSearchUseCase: LiveSearchUseCase) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts BaseViewModel or any supertype of it, ViewModel included, so
        // the unchecked cast below holds for every class that passes.
        if (!modelClass.isAssignableFrom(BaseViewModel::class.java))
            throw IllegalArgumentException("${javaClass.simpleName} doesn't have handler for ${modelClass.simpleName}")

        @Suppress("UNCHECKED_CAST")
        return BaseViewModel(liveSearchUseCase) as T

    }

}
