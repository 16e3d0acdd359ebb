package com.torretro.android.core.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.fragment.AnalysisPairFragment
import com.torretro.android.core.model.Document
import com.torretro.android.core.model.analysis.AnalysisPair
import kotlin.collections.emptyList

/**
 *  <b>DrugListAdapter</b>
 *
 *  The DrugListAdapter.
 *  Populate the recycler view with a list of analysis items.
 *
 *  @constructor Public DrugListAdapter
 *  @param onClick as a high order function.
 *  @param isInteract When true, show interaction level icons; otherwise IV compatibility icons.
 *
 *  @property onClick as a high order function.
 *  @property allergies List<AnalysisPair>: The list of analysis pairs to be displayed.
 *
 */
class DrugListAdapter(val onClick: (Document) -> Boolean, val isInteract: Boolean) : RecyclerView.Adapter<DrugListAdapter.AnalysisDrugsViewHolder>() {
    /**
     * Holds AnalysisPair items despite the name. It starts empty, so no rows show until
     * refreshData is called.
     */
    private var allergies: List<AnalysisPair> = emptyList()


    // -------------------------------------------------------------------------
    // region Recycler View Handling
    // -------------------------------------------------------------------------
    /**
     *  <b>refreshData</b>
     *
     *  Replace the displayed pairs and refresh the list.
     *
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshData(allergies: List<AnalysisPair>) {
        // Replaces the whole list and rebinds every row, with no per-item change tracking.
        this.allergies = allergies
        notifyDataSetChanged()
    }

    /**
     * <b>onCreateViewHolder</b>
     *
     * On create view holder
     *
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrugListAdapter.AnalysisDrugsViewHolder {
        // Uses the same row layout as AnalysisAllergiesAdapter.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.analysis_pair_row, parent, false)
        return AnalysisDrugsViewHolder(itemView)
    }

    /**
     * <b>onBindViewHolder</b>
     *
     * On binding view holder
     *
     */
    override fun onBindViewHolder(holder: DrugListAdapter.AnalysisDrugsViewHolder, position: Int) {
        val item = allergies[position]
        holder.bind(item)
    }

    /**
     * <b>getItemCount</b>
     *
     * Getting item count
     *
     */
    override fun getItemCount(): Int {
        return allergies.size
    }
    // -------------------------------------------------------------------------
    // end region
    // -------------------------------------------------------------------------


    // -------------------------------------------------------------------------
    // region View Holder
    // -------------------------------------------------------------------------
    /**
     *  <b>AnalysisDrugsViewHolder</b>
     *
     *  Setup the view holder.
     *
     */
    inner class AnalysisDrugsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAnalysisIcon: ImageView = itemView.findViewById(R.id.ivAnalysisIcon)
        private val tvAnalysisFirst: TextView = itemView.findViewById(R.id.tvAnalysisFirst)
        private val tvAnalysisSecond: TextView = itemView.findViewById(R.id.tvAnalysisSecond)

        /**
         * <b>bind</b>
         *
         * @param pair The analysis pair to be written in the text views
         */
        fun bind(pair: AnalysisPair) {
            // The pair is handed to onClick as a Document, and the returned Boolean is ignored.
            itemView.setOnClickListener { onClick(pair) }
            tvAnalysisFirst.text = pair.baseItem.name
            tvAnalysisSecond.text = pair.interactingItem.name
            if (isInteract) {
                // Interaction levels 1 to 5 map to the bitmaps A, B, C, D and X. Any other level
                // leaves the icon as it was.
                when (pair.level) {
                    1 -> ivAnalysisIcon.setImageBitmap(AnalysisPairFragment.sInteractLevelA)
                    2 -> ivAnalysisIcon.setImageBitmap(AnalysisPairFragment.sInteractLevelB)
                    3 -> ivAnalysisIcon.setImageBitmap(AnalysisPairFragment.sInteractLevelC)
                    4 -> ivAnalysisIcon.setImageBitmap(AnalysisPairFragment.sInteractLevelD)
                    5 -> ivAnalysisIcon.setImageBitmap(AnalysisPairFragment.sInteractLevelX)
                }
            } else {
                // IV compatibility uses only levels 1, 3 and 5, mapped to incompatible, conflict
                // and compatible. Other levels set no bitmap.
                when (pair.level) {
                    1 -> ivAnalysisIcon.setImageBitmap(AnalysisPairFragment.sIVCIncompatible)
                    3 -> ivAnalysisIcon.setImageBitmap(AnalysisPairFragment.sIVCConflict)
                    5 -> ivAnalysisIcon.setImageBitmap(AnalysisPairFragment.sIVCCompatible)
                }
            }

        }
    }
    // -------------------------------------------------------------------------
    // end region
    // -------------------------------------------------------------------------

}
