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
import com.torretro.android.core.model.analysis.DrugAllergyPair
import kotlin.collections.emptyList

/**
 *  <b>AnalysisAllergiesAdapter</b>
 *
 *  The AnalysisAllergiesAdapter.
 *  Populate the recycler view with a list of allergies.
 *
 *  @constructor Public AnalysisAllergiesAdapter
 *  @param onClick as a high order function.
 *  @param isInteract When true, rows show the level X interaction icon.
 *
 *  @property onClick as a high order function.
 *  @property allergies List<DrugAllergyPair>: The list of drug allergy pairs to be displayed.
 *
 */
class AnalysisAllergiesAdapter(val onClick: (Document) -> Boolean, val isInteract: Boolean) : RecyclerView.Adapter<AnalysisAllergiesAdapter.AnalysisAllergiesViewHolder>() {
    /**
     * Starts empty, so the list shows no rows until refreshData supplies pairs.
     */
    private var allergies: List<DrugAllergyPair> = emptyList()


    // -------------------------------------------------------------------------
    // region Recycler View Handling
    // -------------------------------------------------------------------------
    /**
     *  <b>refreshData</b>
     *
     *  Replace the displayed allergies and refresh the list.
     *
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshData(allergies: List<DrugAllergyPair>) {
        // The list passed in is kept as is. Later changes made by the caller are not announced to
        // the RecyclerView until refreshData is called again.
        this.allergies = allergies
        notifyDataSetChanged()
    }

    /**
     * <b>onCreateViewHolder</b>
     *
     * On create view holder
     *
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnalysisAllergiesViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.analysis_pair_row, parent, false)
        return AnalysisAllergiesViewHolder(itemView)
    }

    /**
     * <b>onBindViewHolder</b>
     *
     * On binding view holder
     *
     */
    override fun onBindViewHolder(holder: AnalysisAllergiesViewHolder, position: Int) {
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
     *  <b>AnalysisAllergiesViewHolder</b>
     *
     *  Setup the view holder.
     *
     */
    inner class AnalysisAllergiesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAnalysisIcon: ImageView = itemView.findViewById(R.id.ivAnalysisIcon)
        private val tvAnalysisFirst: TextView = itemView.findViewById(R.id.tvAnalysisFirst)
        private val tvAnalysisSecond: TextView = itemView.findViewById(R.id.tvAnalysisSecond)
        private val tvUnableToAnalyze: TextView = itemView.findViewById(R.id.tv_unable_to_analyze)

        /**
         * <b>bind</b>
         *
         * @param allergy The drug allergy pair to be written in the text views
         */
        fun bind(allergy: DrugAllergyPair) {

                // The pair is handed to onClick as a Document, and the Boolean the callback
                // returns is ignored here.
                itemView.setOnClickListener { onClick(allergy) }
                allergy.content
                // A drug name equal to the localized unable_to_analyze string marks a row that
                // could not be analyzed. The check therefore depends on the data and the resources
                // using the same text for the current locale.
                if (allergy.ananlysisDrug.name == itemView.resources.getString(R.string.unable_to_analyze)) {
                    // All four visibilities are set in both branches because holders are recycled.
                    // A row bound before as one kind must be fully reset when bound as the other.
                    ivAnalysisIcon.visibility = View.GONE
                    tvAnalysisFirst.visibility = View.GONE
                    tvAnalysisSecond.visibility = View.GONE
                    tvUnableToAnalyze.visibility = View.VISIBLE
                    tvUnableToAnalyze.text =
                        itemView.resources.getString(R.string.no_allergy_info_s, allergy.allergy.name)
                } else {
                    ivAnalysisIcon.visibility = View.VISIBLE
                    tvAnalysisFirst.visibility = View.VISIBLE
                    tvAnalysisSecond.visibility = View.VISIBLE
                    tvUnableToAnalyze.visibility = View.GONE

                    tvAnalysisFirst.text = allergy.ananlysisDrug.name
                    tvAnalysisSecond.text = allergy.allergy.name
                    // Allergy rows only ever use the level X bitmap, shared as a static from
                    // AnalysisPairFragment.
                    if (isInteract) {
                        ivAnalysisIcon.setImageBitmap(AnalysisPairFragment.sInteractLevelX)
                    }
                }

        }

    }
    // -------------------------------------------------------------------------
    // end region
    // -------------------------------------------------------------------------

}
