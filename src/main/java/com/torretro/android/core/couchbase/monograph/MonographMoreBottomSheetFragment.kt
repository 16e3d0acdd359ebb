/*
 * Shows a bottom sheet of extra monograph options and turns a tap into an action stored in the
 * view model. The view model is scoped to the hosting activity, so whoever calls updateMenuItems
 * decides which rows appear, and the chosen action stays there after this sheet closes. Each
 * option tap records its action and then dismisses; Cancel only dismisses. renderState never
 * touches the Print or Cancel rows, so the layout alone sets their visibility.
 */
package com.torretro.android.core.couchbase.monograph

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torretro.android.core.databinding.BottomSheetMonographMoreBinding
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class MonographMoreBottomSheetFragment :
    BottomSheetDialogFragment() {
    /**
     * Holds a value only between onCreateView and onDestroyView; reading binding outside that
     * window throws.
     */
    private var _binding: BottomSheetMonographMoreBinding? = null
    private val binding get() = _binding!!

    /**
     * Activity scope lets this sheet and its host share one instance, so state set before showing
     * and actions written here outlive the fragment.
     */
    private val viewModel: MonographMoreBottomSheetViewModel by activityViewModel()

    companion object {
        const val TAG = "MonographMoreBottomSheet"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The Material sheet container is looked up on show, because it is only reachable inside
        // the dialog's content then.
        dialog.setOnShowListener {
            val sheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            // Clears the container's background so only the inflated layout's own background is
            // drawn.
            sheet?.background = ColorDrawable(Color.TRANSPARENT)
            sheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                // skipCollapsed with STATE_EXPANDED opens the sheet at full height, and dragging
                // down hides it instead of stopping at a peek height.
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog fragment adds the returned root itself.
        _binding = BottomSheetMonographMoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData delivers its current value on subscribe, so rows are set on first display; the
        // view lifecycle stops updates before the binding is cleared.
        viewModel.uiState.observe(viewLifecycleOwner) { state -> renderState(state) }

        binding.optionIvCompatibility.setOnClickListener { dispatchAction(MonographMoreSheetAction.IV_COMPATIBILITY) }
        binding.optionInteractions.setOnClickListener { dispatchAction(MonographMoreSheetAction.INTERACTIONS) }
        binding.optionDrugId.setOnClickListener { dispatchAction(MonographMoreSheetAction.DRUG_ID) }
        binding.optionAdult.setOnClickListener { dispatchAction(MonographMoreSheetAction.ADULT) }
        binding.optionPediatric.setOnClickListener { dispatchAction(MonographMoreSheetAction.PEDIATRIC) }
        binding.optionPrint.setOnClickListener { dispatchAction(MonographMoreSheetAction.PRINT) }
        binding.optionReorderFields.setOnClickListener { dispatchAction(MonographMoreSheetAction.REORDER_FIELDS) }
        binding.optionCancel.setOnClickListener { dismiss() }
    }

    private fun renderState(state: MonographMoreSheetUiState) {
        setVisible(
            binding.optionIvCompatibility,
            binding.dividerIvCompatibility,
            state.showIVCompatibility
        )
        setVisible(
            binding.optionInteractions,
            binding.dividerInteractions,
            state.showInteractions
        )
        setVisible(binding.optionDrugId, binding.dividerDrugId, state.showDrugId)
        setVisible(binding.optionAdult, binding.dividerAdult, state.showAdult)
        setVisible(binding.optionPediatric, binding.dividerPediatric, state.showPediatric)
        setVisible(
            binding.optionReorderFields,
            binding.dividerReorder,
            state.showReorderFields
        )
    }

    /**
     * The action is stored before dismissing, so it is already in the activity-scoped view model
     * when the sheet goes away.
     */
    private fun dispatchAction(action: MonographMoreSheetAction) {
        viewModel.submitAction(action)
        dismiss()
    }

    /**
     * GONE, not INVISIBLE, so a hidden row and its divider take no space and leave no gap.
     */
    private fun setVisible(item: View, divider: View, visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        item.visibility = visibility
        divider.visibility = visibility
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
