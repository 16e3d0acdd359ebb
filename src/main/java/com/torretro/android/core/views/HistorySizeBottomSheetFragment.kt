package com.torretro.android.core.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torretro.android.core.R
import com.torretro.android.core.databinding.BottomSheetHistorySizeBinding
import com.torretro.android.core.ui.bottomsheet.BasicBottomSheetFragment

/**
 * Bottom sheet to choose how many documents the history keeps: 10, 50, 100 or 250. The size
 * passed to [newInstance] is checked; picking another one hands it to the listener set with
 * [setOnSizeSelected], which stores it, and closes the sheet.
 */
class HistorySizeBottomSheetFragment : BasicBottomSheetFragment<BottomSheetHistorySizeBinding>() {

    private var onSizeSelected: ((Int) -> Unit)? = null

    fun setOnSizeSelected(listener: (Int) -> Unit) {
        onSizeSelected = listener
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): BottomSheetHistorySizeBinding =
        BottomSheetHistorySizeBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentSize = arguments?.getInt(ARG_CURRENT_SIZE) ?: 0
        val options = listOf(
            binding.historyOption10 to 10,
            binding.historyOption50 to 50,
            binding.historyOption100 to 100,
            binding.historyOption250 to 250
        )
        options.forEach { (button, size) ->
            button.text = size.toString()
            if (size == currentSize) binding.historyRadioGroup.check(button.id)
        }
        // Set after the current size is checked, so only the user's choice reaches the listener.
        binding.historyRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            val size = options.firstOrNull { it.first.id == checkedId }?.second ?: return@setOnCheckedChangeListener
            onSizeSelected?.invoke(size)
            dismiss()
        }
        binding.historySheetCancel.setText(R.string.cancel_button_text)
        binding.historySheetCancel.setOnClickListener { dismiss() }
    }

    companion object {
        private const val ARG_CURRENT_SIZE = "current_size"

        fun newInstance(currentSize: Int): HistorySizeBottomSheetFragment =
            HistorySizeBottomSheetFragment().apply {
                arguments = Bundle().apply { putInt(ARG_CURRENT_SIZE, currentSize) }
            }
    }
}
