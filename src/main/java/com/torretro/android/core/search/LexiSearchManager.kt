/*
 * Base type for term searches that report a result list, or null, through an OnCompleteListener;
 * the activity argument is not kept here.
 */
package com.torretro.android.core.search

import androidx.appcompat.app.AppCompatActivity
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.model.SearchIndex
import com.torretro.android.core.model.search.SearchResult

abstract class LexiSearchManager(activity: AppCompatActivity) {

    abstract fun searchByTerm(
        searchTerm: String,
        searchIndex: SearchIndex?,
        onCompleteListener: OnCompleteListener<List<SearchResult>?>
    )
}
