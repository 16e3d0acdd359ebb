/*
 * Shows Trissels compatibility studies in a RecyclerView, with one row per drug pair. updateList
 * swaps in a new list and redraws every row. onBindViewHolder passes each item and its position to
 * the holder, which fills in a 1-based label, two drug descriptions with the drug name in bold,
 * and an icon chosen from compatibility_level. Tapping a row reports its bound position to the
 * constructor callback.
 */
package com.torretro.android.core.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.databinding.TrisselsStudyPairRowBinding
import com.torretro.android.core.model.analysis.IVCStudyTrissels
import com.torretro.android.core.utils.SpannableStringUtil

class TrisselsStudyListAdapter(
	private val onItemClickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<TrisselsStudyListAdapter.TrisselsStudyViewHolder>() {

	private var pairList: List<IVCStudyTrissels> = emptyList()

	@SuppressLint("NotifyDataSetChanged")
	fun updateList(pairList: List<IVCStudyTrissels>) {
		this.pairList = pairList
		// The list is replaced wholesale with no diffing, so all rows are rebound.
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrisselsStudyViewHolder {
		val binding = TrisselsStudyPairRowBinding.inflate(
			LayoutInflater.from(parent.context),
			parent,
			false
		)
		return TrisselsStudyViewHolder(binding)
	}

	override fun onBindViewHolder(holder: TrisselsStudyViewHolder, position: Int) {
		holder.bind(pairList[position], position)
	}

	override fun getItemCount(): Int = pairList.size

	inner class TrisselsStudyViewHolder(private val binding: TrisselsStudyPairRowBinding) :
		RecyclerView.ViewHolder(binding.root) {

		fun bind(study: IVCStudyTrissels, position: Int) {
			// The label is 1-based, so position 0 displays as study 1.
			binding.tvStudyNumber.text = itemView.context.getString(R.string.trissels_study_label, position + 1)

			val drug1 = study.drug1_name.orEmpty()
			val drug2 = study.drug2_name.orEmpty()

			val drug1BoldText = study.drug1_name.orEmpty()
			val drug2BoldText = study.drug2_name.orEmpty()

			// For example, a name "X", concentration "2" and units "mg" produce "X - 2 mg". Null
			// parts become empty strings, so the " - " separator is always present.
			var firstAnalysis = "$drug1 - ${study.drug1_concentration.orEmpty()} ${study.drug1_units.orEmpty()}"
			var secondAnalysis = "$drug2 - ${study.drug2_concentration.orEmpty()} ${study.drug2_units.orEmpty()}"

			// Each vehicle goes on its own line; only the first description also gets a trailing
			// newline.
			if (study.drug1_vehicle != null) {
				firstAnalysis += "\n${study.drug1_vehicle}\n"
			}
			if (study.drug2_vehicle != null) {
				secondAnalysis += "\n${study.drug2_vehicle}"
			}

			// The bold span covers the drug name inside the composed text.
			binding.tvAnalysisFirst.text = SpannableStringUtil.makeSectionOfTextBold(firstAnalysis, drug1BoldText)
			binding.tvAnalysisSecond.text = SpannableStringUtil.makeSectionOfTextBold(secondAnalysis, drug2BoldText)

			// Only levels 1, 3 and 5 map to icons; any other value leaves the ImageView as it was.
			when (study.compatibility_level) {
				1 -> binding.ivAnalysisIcon.setImageResource(R.drawable.ivc_incompatible)
				3 -> binding.ivAnalysisIcon.setImageResource(R.drawable.ivc_conflict)
				5 -> binding.ivAnalysisIcon.setImageResource(R.drawable.ivc_compatible)
			}
			// The callback receives the position captured at bind time.
			itemView.setOnClickListener { onItemClickListener.invoke(position) }
		}
	}
}
