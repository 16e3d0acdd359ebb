/*
 * Builds TrisselsViewModel instances for ViewModelProvider, handing each one the database given to
 * this factory, and throws IllegalArgumentException for any other requested class.
 */
package com.torretro.android.core.viewmodel.trissels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.torretro.android.core.dao.IVCDatabase

class TrisselsViewModelFactory(val db: IVCDatabase): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TrisselsViewModel::class.java)) {
            return TrisselsViewModel(db) as T
        } else {
            throw IllegalArgumentException("${javaClass.simpleName} doesn't have handler for ${modelClass.simpleName}")
        }
    }
}
