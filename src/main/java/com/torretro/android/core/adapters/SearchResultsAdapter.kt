/*
 * Feeds a RecyclerView with one flat list that mixes group header pairs, search results and search
 * history documents, and keeps a separate sticky header view in step with the scroll position.
 * Each refreshData overload clears the list, hides the sticky header, fills the list, redraws the
 * whole data set and then sets the header for position 0. getItemViewType picks the row kind from
 * the runtime type of each entry, and onCreateViewHolder and onBindViewHolder map that kind to a
 * layout and to one of the inner holders. Row clicks go to the listeners passed to the
 * constructor.
 */
package com.torretro.android.core.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.torretro.android.core.R
import com.torretro.android.core.interfaces.OnItemClickListener
import com.torretro.android.core.model.LibraryDocument
import com.torretro.android.core.model.search.SearchResult
import com.torretro.android.core.utils.StringUtils
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.show

class SearchResultsAdapter(internal var mContext: Context,
                           private val onItemClickListener: OnItemClickListener<SearchResult>,
                           private val onOpenAbbreviationsTableListener: () -> Unit,
                           private val onSearchHistoryItemClickListener: OnItemClickListener<LibraryDocument>,
                           private val stickyHeader: View) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        private const val PRODUCT_NAME_VIEW_TYPE = 0
        private const val SEARCH_RESULT_VIEW_TYPE = 1
        private const val COUNTRY_ABBREVIATIONS_TABLE_VIEW_TYPE = 2
        private const val SEARCH_HISTORY_VIEW_TYPE = 3

        private const val CALCULATORS_BOOK_NAME_TAG = "Calculators"

        /**
         * These three index type strings are matched exactly in ResultViewHolder to pick a
         * localized brand-name label; any other non-empty index type is shown as it is.
         */
        const val US_SEARCH_TYPE = "United States"
        const val CAN_SEARCH_TYPE = "Canada"
        const val IBN_SEARCH_TYPE = "International Brand Names"
    }

    /**
     * Holds entries of three runtime types: Pair<String, String> of group name and result count,
     * SearchResult and LibraryDocument. List order is display order, and each header pair sits
     * directly before its group's results.
     */
    private val resultsList = arrayListOf<Any?>()

    /**
     * Index in resultsList of the header last written to the sticky header; updateStickyHeader
     * compares it with the new position to tell scrolling up from scrolling down.
     */
    private var headerPosition = 0
    private var headerView: View? = null

    /**
     * Flattens groups in the map's iteration order, with the group size as a string. Example: {A:
     * [r1, r2], B: [r3]} becomes (A, "2"), r1, r2, (B, "1"), r3.
     */
    fun refreshData(data: LinkedHashMap<String, ArrayList<SearchResult>>) {
        resultsList.clear()
        stickyHeader.visibility = View.GONE

        if (!data.isEmpty()) {
            for ((k, v) in data) {
                val pair = Pair(k, v.size.toString())
                resultsList.add(pair)
                data[k]?.let { resultsList.addAll(it) }
            }
        }

        notifyDataSetChanged()
        // If index 0 holds a header pair, this writes it into the sticky header and shows it. On
        // an empty list updateStickyHeader returns before reading any index.
        updateStickyHeader(0)
    }

    /**
     * Fills the list with results only and adds no header pairs, so updateStickyHeader finds no
     * group to show and the sticky header stays hidden.
     */
    fun refreshData(data: ArrayList<SearchResult>) {
        resultsList.clear()
        stickyHeader.visibility = View.GONE

        if (!data.isEmpty()) {
            data.forEach {
                resultsList.add(it)
            }
        }

        notifyDataSetChanged()
        updateStickyHeader(0)
    }

    /**
     * Fills the list with history documents, which become SEARCH_HISTORY_VIEW_TYPE rows; with no
     * pairs in the list the sticky header stays hidden.
     */
    fun refreshData(data: List<LibraryDocument>) {
        resultsList.clear()
        stickyHeader.visibility = View.GONE

        if (!data.isEmpty()) {
            data.forEach {
                resultsList.add(it)
            }
        }

        notifyDataSetChanged()
        updateStickyHeader(0)
    }

    /**
     * A LinkedHashMap argument resolves to the more specific overload above. This one adds a
     * header Pair ahead of each group.
     */
    fun refreshData(data: Map<String, ArrayList<SearchResult>>) {
        resultsList.clear()
        stickyHeader.visibility = View.GONE

        if (!data.isEmpty()) {
            for (group in data) {
                resultsList.add(Pair(group.key, group.value.size.toString()))
                data[group.key]?.let { resultsList.addAll(it) }
            }
        }

        notifyDataSetChanged()
        updateStickyHeader(0)
    }

    /**
     * Returns the index of the first SearchResult whose searchIndexName starts with name, ignoring
     * case, and skips header pairs and history documents. Returns 0 when nothing matches or the
     * list is empty. Example: for (A, "2"), Aspirin, Advil and name "adv" the result is 2.
     */
    fun getPossiblePosition(name: String): Int {
        resultsList?.let { data ->
            if (data.isNotEmpty()) {
                for (item in resultsList) {
                    if (item is SearchResult) {
                        item.searchIndexName?.let {
                            if (it.startsWith(prefix = name, ignoreCase = true)) {
                                return resultsList.indexOf(item)
                            }
                        }
                    }
                }
            }
        }
        return 0
    }

    override fun getItemCount(): Int {
        return resultsList.size
    }

    /**
     * Entries that are neither a LibraryDocument nor a Pair are treated as SearchResult rows.
     */
    override fun getItemViewType(position: Int): Int {
        return when (resultsList[position]) {
            is LibraryDocument -> SEARCH_HISTORY_VIEW_TYPE
            is Pair<*, *> -> PRODUCT_NAME_VIEW_TYPE
            else -> SEARCH_RESULT_VIEW_TYPE
        }
    }

    /**
     * Each cast matches the view kind, because getItemViewType derives that kind from the same
     * entry.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            PRODUCT_NAME_VIEW_TYPE -> (holder as ProductTitleViewHolder).bindView(resultsList[position] as Pair<String, String>)
            SEARCH_RESULT_VIEW_TYPE -> (holder as ResultViewHolder).bindView(resultsList[position] as SearchResult, isSeparatorVisible(position))
            COUNTRY_ABBREVIATIONS_TABLE_VIEW_TYPE -> (holder as CountryAbbreviationsTableViewHolder).bindView()
            SEARCH_HISTORY_VIEW_TYPE -> (holder as SearchHistoryViewHolder).bindView(resultsList[position] as LibraryDocument)
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches rows itself. An unknown view
     * type throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        holder = when (viewType) {
            PRODUCT_NAME_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result_product_title, parent, false)
                ProductTitleViewHolder(view)
            }
            SEARCH_RESULT_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_results, parent, false)
                ResultViewHolder(view)
            }
            COUNTRY_ABBREVIATIONS_TABLE_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.include_show_table_link, parent, false)
                CountryAbbreviationsTableViewHolder(view)
            }
            SEARCH_HISTORY_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_history, parent, false)
                SearchHistoryViewHolder(view)
            }
            else -> throw IllegalArgumentException("Wrong item type")
        }
        return holder
    }

    /**
     * Besides filling and showing the sticky header, this records position as headerPosition,
     * which the next updateStickyHeader call uses to choose its branch.
     */
    private fun setHeaderText(databaseName: String, numberOfResults: String, position: Int) {
        stickyHeader.findViewById<TextView>(R.id.search_result_group_name).text = databaseName
        stickyHeader.findViewById<TextView>(R.id.database_number_of_results).text = numberOfResults
        stickyHeader.show()
        headerPosition = position
    }

    /**
     * Update header to have proper title
     * when start scrolling list it looking for header which fit
     * and its values (like database name) are set
     * @param position start scrolling position
     */
    fun updateStickyHeader(position: Int) {
        // The scroll counts as upward when the new position is at or above the current header's
        // index and is not 0; position 0 always goes to the else branch.
        if (headerPosition >= position && position != 0) { //scrolling up
            // If the positions are equal, the header already matches and no search is done.
            if (headerPosition != position && position >= 0) {
                // Walks back from position toward 0 and stops at the nearest header pair. Example:
                // with headers at 0 and 5, headerPosition 5 and position 4, it checks indices 4,
                // 3, 2, 1 and 0 and shows the header at 0.
                for (i in 0..position) { //try to find in list header which is less than 'position'
                    if (resultsList[position - i] is Pair<*, *>) {
                        (resultsList[position - i] as Pair<String, String>).apply {
                            setHeaderText(first, second, position - i)
                        }
                        return
                    }
                }
            }
        } else { // scrolling down; items cannot disappear from result list; we are sure about item and values
            // This check guards the index reads below when the list is empty.
            if (resultsList == null || resultsList?.isEmpty() == true) return
            // At a header pair the values come straight from it. At a result, the header is the
            // first pair whose first equals the result's searchBookName, and headerPosition is set
            // to the result's own position, not the pair's.
            if (resultsList[position] is Pair<*, *>) {
                (resultsList[position] as Pair<String, String>).apply {
                    setHeaderText(first, second, position)
                }
            } else if (resultsList[position] is SearchResult) {
                val dbName = (resultsList[position] as SearchResult).searchBookName ?: ""
                resultsList.firstOrNull {
                    it is Pair<*, *> && (it as Pair<String, String>).first == dbName
                }?.let {
                    (it as Pair<String, String>).apply {
                        setHeaderText(first, second, position)
                    }
                }
            }
        }

        // Resets headerView's translationY, then shifts it up by its top and raises it with
        // translationZ 10. Each step is skipped while headerView is null.
        val top = headerView?.top
        headerView?.run {
            translationY = 0f
        }
        top?.run {
            headerView?.run {
                translationY = -(top.toFloat())
            }
        }
        headerView?.run {
            translationZ = 10f
        }
    }

    /**
     * A result shows its bottom separator when the next row is a group header or when it is the
     * last row. Example: in (A, "2"), r1, r2, (B, "1"), r3, the rows r2 and r3 show separators and
     * r1 does not.
     */
    private fun isSeparatorVisible(position: Int): Boolean {
        return if (resultsList.size > position + 1) {
            getItemViewType(position + 1) == PRODUCT_NAME_VIEW_TYPE
        } else {
            true
        }
    }

    /**
     * Binds the link row, whose click calls onOpenAbbreviationsTableListener.
     */
    inner class CountryAbbreviationsTableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val abbreviationsTableLink = itemView.findViewById<TextView>(R.id.abbreviationsLinkTable)

        internal fun bindView() {
            abbreviationsTableLink.setOnClickListener {
                onOpenAbbreviationsTableListener.invoke()
            }
        }
    }

    inner class ProductTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val searchResultGroupName = itemView.findViewById<TextView>(R.id.search_result_group_name)
        private val numberOfDatabaseSearchResults = itemView.findViewById<TextView>(R.id.database_number_of_results)

        internal fun bindView(databasePair: Pair<String, String>) {
            searchResultGroupName.text = databasePair.first
            numberOfDatabaseSearchResults.text = databasePair.second
        }
    }

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val searchResultItemName = itemView.findViewById<TextView>(R.id.search_result_name)
        private val searchResultItemIndex = itemView.findViewById<TextView>(R.id.search_result_item_index)
        private val searchResultSeparator = itemView.findViewById<View>(R.id.search_result_separator)

        internal fun bindView(searchResult: SearchResult, showSeparator: Boolean) {
            // Names that contain HTML tags are rendered through HtmlCompat in legacy mode; all
            // other names are set as plain text.
            if (StringUtils.hasHTMLTags(searchResult.searchIndexName)) {
                searchResultItemName.text = searchResult.searchIndexName?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
            } else {
                searchResultItemName.text = searchResult.searchIndexName
            }
            // The index line is hidden for the Calculators book and for a null or empty index
            // type. Otherwise the three known types get a localized label built from searchTitle.
            if (searchResult.searchBookName != CALCULATORS_BOOK_NAME_TAG &&
            !searchResult.searchIndexType.isNullOrEmpty()) {
                searchResultItemIndex.show()
                searchResultItemIndex.text = when (searchResult.searchIndexType) {
                    US_SEARCH_TYPE -> mContext.getString(R.string.us_brand_name_for, searchResult.searchTitle)
                    CAN_SEARCH_TYPE -> mContext.getString(R.string.canadian_brand_name_for, searchResult.searchTitle)
                    IBN_SEARCH_TYPE -> mContext.getString(R.string.international_brand_name_for, searchResult.searchTitle)
                    else -> searchResult.searchIndexType
                }
            } else {
                searchResultItemIndex.hide()
            }
            // Each bind sets a new listener, which replaces the one from the holder's previous
            // item, so a click always reports the result now shown.
            itemView.setOnClickListener { onItemClickListener.onItemClick(searchResult) }

            searchResultSeparator.visibility = if (!showSeparator) View.GONE else View.VISIBLE
        }
    }

    /**
     * Shows the document name and the title of the object getDAO returns, and reports clicks to
     * onSearchHistoryItemClickListener.
     */
    inner class SearchHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val searchResultItemName = itemView.findViewById<TextView>(R.id.search_result_name)
        private val searchResultItemDataset = itemView.findViewById<TextView>(R.id.search_result_dataset)

        internal fun bindView(item: LibraryDocument) {
            val title = item.name
            searchResultItemName.text = title
            val datasetTitle = item.getDAO().title
            searchResultItemDataset.text = datasetTitle
            itemView.setOnClickListener { onSearchHistoryItemClickListener.onItemClick(item) }
        }
    }
}
