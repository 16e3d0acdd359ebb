/*
 * Base class for binding-backed bottom sheets: onCreateView stores the binding the subclass
 * inflates, onViewCreated then finds the sheet inside the themed BottomSheetDialog and sets its
 * starting state, and onDestroyView releases the binding. Reading binding is valid only between
 * onCreateView and onDestroyView.
 */
package com.torretro.android.core.ui.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torretro.android.core.R

/**
 * Bottom sheet dialog fragment backed by a view binding.
 * A positive [peekHeightDp] opens the sheet collapsed at that height; otherwise it opens fully expanded.
 * `@param` <VB> the view binding type
 */
abstract class BasicBottomSheetFragment<VB : ViewBinding> : BottomSheetDialogFragment() {
    /**
     * Nullable so the view hierarchy can be dropped in onDestroyView while the fragment instance
     * itself remains.
     */
    private var _binding: VB? = null
    open val peekHeightDp: Int = -1
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    protected val binding: VB
        get() = _binding
            ?: throw IllegalArgumentException("Binding accessed outside of view lifecycle")

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = BottomSheetDialog(
        requireContext(),
        R.style.BasicBottomSheetTheme
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = inflateBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyBottomSheetBehaviour()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun applyBottomSheetBehaviour() {
        // Leaves the behaviour unchanged if the dialog is not a BottomSheetDialog or its sheet
        // view cannot be found.
        val sheetDialog = dialog as? BottomSheetDialog ?: return
        val sheet = sheetDialog.findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        ) ?: return

        val behavior = BottomSheetBehavior.from(sheet)
        if (peekHeightDp > 0) {
            val density = resources.displayMetrics.density
            // Converts dp to pixels, truncating; for example 200 dp at density 2.75 gives 550 px.
            behavior.peekHeight = (peekHeightDp * density).toInt()
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Without a collapsed state, dragging the sheet down dismisses it instead of stopping
            // at a peek height.
            behavior.skipCollapsed = true
        }
    }
}
