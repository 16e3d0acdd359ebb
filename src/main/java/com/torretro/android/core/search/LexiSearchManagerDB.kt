/*
 * Searches an index through the activity's loader manager. searchByTerm drops blank terms and null
 * indexes; otherwise it restarts loader 500 with an IndexLoader, whose CursorLoader queries with
 * the term and index. When loading finishes, an ErrorCursor of type 1 becomes a too-many-results
 * error. Any other cursor is read row by row into SearchResult objects, closed and handed to the
 * listener. A loader reset reports null.
 */
package com.torretro.android.core.search

import android.database.Cursor
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.torretro.android.core.CursorLoader
import com.torretro.android.core.R
import com.torretro.android.core.enums.SearchType
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.model.ErrorCursor
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.SearchIndex
import com.torretro.android.core.model.search.SearchResult
import com.torretro.android.core.usage.LexiUsageManager
import com.torretro.android.core.utils.StringUtils

class LexiSearchManagerDB(
    private val activity: AppCompatActivity
) :
    LexiSearchManager(activity) {

    var lexiUsageManager: LexiUsageManager = LexiApplication.getApplication().lexiUsageManager

    override fun searchByTerm(
        searchTerm: String, searchIndex: SearchIndex?,
        onCompleteListener: OnCompleteListener<List<SearchResult>?>,
    ) {
        // A term such as "   " trims to empty, so nothing is loaded and the listener is never
        // called.
        if (StringUtils.isEmpty(searchTerm.trim())) return

        if (searchIndex != null) {
            // Restarting the fixed id 500 replaces any earlier search loader, so only the
            // callbacks from the latest call stay attached.
            IndexLoader(activity, searchTerm, searchIndex, onCompleteListener).restartLoader()
        }
    }

    class IndexLoader(
        val activity: AppCompatActivity, private val searchTerm: String, private val searchIndex: SearchIndex,
        private val onCompleteListener: OnCompleteListener<List<SearchResult>?>,
    ) : LoaderManager.LoaderCallbacks<Cursor?> {
        fun restartLoader() {
            activity.supportLoaderManager.restartLoader(500, null, this)
        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
            return CursorLoader(activity, searchTerm, searchIndex)
        }

        override fun onLoadFinished(loader: Loader<Cursor?>, cursor: Cursor?) {
            if (cursor != null) {
                // A null cursor, or an ErrorCursor whose type is not 1, produces no callback at
                // all.
                if (cursor is ErrorCursor) {
                    // type 1: too many results
                    if (cursor.type == 1) {
                        onCompleteListener.error(Exception(activity.getString(R.string.search_too_many_results)))
                    }
                } else {
                    val searchResults: MutableList<SearchResult> = ArrayList()
                    // A cursor with no rows yields an empty list rather than null.
                    if (cursor.moveToFirst()) {
                        do {
                            val name = cursor.getString(SearchIndex.SEARCH_INDEX_NAME_COLUMN)
                            // The index type is read from the type column.
                            val indexType = cursor.getString(SearchIndex.SEARCH_INDEX_TYPE_COLUMN)
                            val id = cursor.getInt(SearchIndex.SEARCH_INDEX_ID_COLUMN)
                            val bookId = cursor.getInt(SearchIndex.SEARCH_BOOK_ID_COLUMN)
                            val bookName = cursor.getString(SearchIndex.SEARCH_BOOK_NAME_COLUMN)
                            // Every row is tagged SearchType.Index, and its integer id is passed
                            // as a string.
                            searchResults.add(SearchResult(name, indexType, bookName, SearchType.Index, id.toString(), bookId))
                        } while (cursor.moveToNext())
                    }
                    cursor.close()
                    onCompleteListener.results(searchResults)
                }
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor?>) {
            // Null tells the listener that earlier results no longer hold.
            onCompleteListener.results(null)
        }

    }

}
