/*
 * Holds the study list for one analysis pair as a StateFlow that observers collect.
 * getTrisselsStudies loads studies from the database on the IO dispatcher and publishes them,
 * sending lists of two or more through ComparatorUtils first. clearTrisselsStudies publishes null,
 * so collectors can tell a cleared state apart from an empty list.
 */
package com.torretro.android.core.viewmodel.trissels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torretro.android.core.dao.IVCDatabase
import com.torretro.android.core.model.analysis.IVCPairTrissels
import com.torretro.android.core.model.analysis.IVCStudyTrissels
import com.torretro.android.core.utils.ComparatorUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TrisselsViewModel(var db: IVCDatabase) : ViewModel() {
    private val _trisselsStudyItems = MutableStateFlow<List<IVCStudyTrissels>?>(
        mutableListOf()
    )

    val trisselsStudyItems: StateFlow<List<IVCStudyTrissels>?>
        get() = _trisselsStudyItems.asStateFlow()

    fun getTrisselsStudies(analysisItem: IVCPairTrissels?) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null pair does nothing and leaves the current value in place.
            analysisItem?.let { item ->
                val studies = db.getTrisselsStudiesForSinglePair(item)
                // Lists of zero or one item are published exactly as returned, since there is
                // nothing to order.
                if (studies.size > 1) {
                    sortAndUpdate(studies)
                } else {
                    _trisselsStudyItems.value = studies
                }
            }
        }
    }

    private fun sortAndUpdate(result: List<IVCStudyTrissels>) {
        _trisselsStudyItems.value = ComparatorUtils().getSortedStudies(result)
    }

    fun clearTrisselsStudies() {
        _trisselsStudyItems.value = null
    }
}
