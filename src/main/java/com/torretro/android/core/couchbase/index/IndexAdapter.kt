/*
 * Feeds a RecyclerView with LexiIndex rows and reports row clicks to listeners. The list lives in
 * dataSource: update, add and remove replace it, refresh the view and notify
 * onDataSourceUpdatedListener, while filter narrows it without that notification. One shared click
 * listener is set on every created row view; it compares the row's shown name with the
 * about-this-database string and either fires onAboutThisDatabaseClicked or finds the row's holder
 * through the attached RecyclerView to pass its item to onOpenItemClickListener. The holder
 * renders a name as HTML when it contains tags.
 */
package com.torretro.android.core.couchbase.index

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.data.model.LexiIndex
import com.torretro.android.core.utils.StringUtils
import java.util.Locale

class IndexAdapter : RecyclerView.Adapter<IndexAdapter.DatasetIndexViewHolder>() {

    var dataSource: List<LexiIndex> = listOf()

    private var recyclerView: RecyclerView? = null

    var onDataSourceUpdatedListener: ((List<LexiIndex>) -> Unit)? = null

    var onOpenItemClickListener : OnOpenItemClickListener? = null

    interface OnOpenItemClickListener {
        fun onOpenItemClick(item: LexiIndex?)
    }

    var onAboutThisDatabaseClicked: OnAboutThisDatabaseClicked? = null
    /**
     * Shared by all rows, so the clicked row is worked out from the view itself rather than from a
     * captured position.
     */
    private val onItemClickListener = View.OnClickListener { view: View ->
        if (isAboutThisDataset(view))
            showAboutThisDatabase()
        else showIndexes(view)
    }

    fun update(dataSource: List<LexiIndex>) {
        this.dataSource = dataSource
        notifyDataSetChanged()
        onDataSourceUpdatedListener?.invoke(this.dataSource)
    }

    /**
     * Keeps names containing the term, ignoring case, and moves those starting with it to the
     * front while keeping order within each group: with Pineapple, Banana, Apple and the term app,
     * the result is Apple, Pineapple. dataSource itself is replaced, so a later filter starts from
     * the narrowed list; a null name throws at the !! call.
     */
    fun filter(searchTerm: String) {
        val lowerCaseSearchTerm = searchTerm.lowercase(Locale.ROOT)
        dataSource = dataSource
            .filter { it.name!!.lowercase(Locale.ROOT).contains(lowerCaseSearchTerm) }
            .partition { it.name!!.lowercase(Locale.ROOT).startsWith(lowerCaseSearchTerm) }
            .run {
                first + second
            }
        notifyDataSetChanged()
    }

    /**
     * Copies the list before adding, so update receives a new list and the listener sees the
     * change.
     */
    fun add(item: LexiIndex) {
        val items = dataSource.toMutableList()
        items.add(item)
        this.update(items)
    }

    fun remove(item: LexiIndex): Boolean {
        val items = dataSource.toMutableList()
        // Removes only the first equal item; when none matches, nothing is refreshed and false is
        // returned.
        return if (items.remove(item)){
            this.update(items)
            true
        } else {
            false
        }
    }

    private fun isAboutThisDataset(itemView: View): Boolean {
        val tvName = itemView.findViewById<TextView>(R.id.textViewDatabaseName)
        val textViewAboutThisDatabase = itemView.context.getString(R.string.about_this_database)
        return tvName.text == textViewAboutThisDatabase
    }

    private fun showIndexes(itemView: View) {
        // Yields null if the adapter is detached or the view is not a row of this list; the
        // listener then gets a null item.
        val indexViewHolder = recyclerView?.findContainingViewHolder(itemView) as? DatasetIndexViewHolder
        onOpenItemClickListener?.onOpenItemClick(indexViewHolder?.item)
    }

    private fun showAboutThisDatabase() {
        onAboutThisDatabaseClicked?.aboutDatabaseClicked()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DatasetIndexViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_item_database, parent, false)
        val datasetIndexViewHolder = DatasetIndexViewHolder(itemView)
        itemView.setOnClickListener(onItemClickListener)
        return datasetIndexViewHolder
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: DatasetIndexViewHolder, position: Int) {
        val index = dataSource[position]
        holder.item = index
    }

    class DatasetIndexViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Setting the item redraws the name; a null item or null name clears the text.
         */
        var item: LexiIndex? = null
            set(value) {
                field = value
                val itemName = field?.name
                if (StringUtils.hasHTMLTags(itemName)) {
                    textViewDatabaseName.text = itemName?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                } else {
                    textViewDatabaseName.text = itemName
                }
            }

        private val textViewDatabaseName: TextView = itemView.findViewById(R.id.textViewDatabaseName)
    }

    interface OnAboutThisDatabaseClicked {
        fun aboutDatabaseClicked()
    }
}
