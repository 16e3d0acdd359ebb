/*
 * Search hit model that a floating search view can show as a suggestion and that Android can pass
 * between components as a Parcelable. The suggestion type is chosen from searchType, and the
 * display text is the index name. writeToParcel and CREATOR must write and read the same fields in
 * the same order.
 */
package com.torretro.android.core.model.search

import android.os.Parcel
import android.os.Parcelable
import com.ce.view.floatingsearchview.suggestions.model.SearchSuggestion
import com.ce.view.floatingsearchview.suggestions.model.SearchSuggestionType
import com.torretro.android.core.enums.SearchType

data class SearchResult(
    val searchIndexName: String?,
    val searchIndexType: String?,
    val searchBookName: String?,
    val searchType: SearchType?,
    val indexId: String?,
    val searchBookId: Int,
    val searchBookCode: String? = null,
    val searchTitle: String? = null,
    val searchDatasetId: String? = null,
    var isCouchbaseItem: Boolean = false,
) : SearchSuggestion<SearchResult>,
    Parcelable {

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, copy and the
     * parcel; an instance rebuilt by CREATOR has null here.
     */
    var listOfResults: MutableList<SearchResult>? = null
    /**
     * The four listed types map to SearchResult; a null searchType or any other value falls back
     * to MostViewed.
     */
    override fun getSearchSuggestionType(): SearchSuggestionType =
        when (searchType) {
            SearchType.Index,
            SearchType.Database,
            SearchType.Others,
            SearchType.Document,
            -> SearchSuggestionType.SearchResult
            else -> SearchSuggestionType.MostViewed
        }

    override fun getLanguageCode(): String = "en"

    /**
     * A null index name becomes the text "null" rather than throwing.
     */
    override fun getBody(): String = searchIndexName.toString()

    override fun hasNewNarrative(): Boolean {
        return false
    }

    override fun getItemInfo(): SearchResult {
        return this
    }

    final override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the parcel layout, so adding, removing or reordering a field here must be
     * matched in createFromParcel.
     */
    final override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeString(searchIndexName)
        dest.writeString(searchIndexType)
        dest.writeString(searchBookName)
        // Presence flag followed by the enum name, mirrored in createFromParcel
        if (searchType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(searchType.name)
        }
        dest.writeString(indexId)
        dest.writeInt(searchBookId)
        dest.writeString(searchBookCode)
        dest.writeString(searchTitle)
        dest.writeString(searchDatasetId)
        // Stored as 1 or 0 and read back as true for any non-zero int.
        dest.writeInt(if (isCouchbaseItem) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchResult> =
            object : Parcelable.Creator<SearchResult> {
                override fun createFromParcel(parcel: Parcel): SearchResult {
                    // On a flag of 1 the next string must be a SearchType name, because valueOf
                    // throws for an unknown one.
                    return SearchResult(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else SearchType.valueOf(parcel.readString()!!),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                    )
                }

                override fun newArray(size: Int): Array<SearchResult?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
