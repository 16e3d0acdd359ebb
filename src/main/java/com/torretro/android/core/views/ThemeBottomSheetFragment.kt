package com.torretro.android.core.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torretro.android.core.R
import com.torretro.android.core.databinding.BottomSheetThemeBinding
import com.torretro.android.core.ui.bottomsheet.BasicBottomSheetFragment
import com.torretro.android.core.utils.OSThemeFunctions

/**
 * Bottom sheet to choose the app theme: light, dark or the system appearance. The chosen entry of
 * R.array.theme_selection, the value OSThemeFunctions saves and reads, goes to the listener set
 * with [setOnThemeSelected]; the current theme is marked with a check.
 */
class ThemeBottomSheetFragment : BasicBottomSheetFragment<BottomSheetThemeBinding>() {

    private var onThemeSelected: ((String) -> Unit)? = null

    fun setOnThemeSelected(listener: (String) -> Unit) {
        onThemeSelected = listener
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): BottomSheetThemeBinding =
        BottomSheetThemeBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val themes = resources.getStringArray(R.array.theme_selection)
        val current = OSThemeFunctions.getDefaultTheme(requireContext())

        binding.bottomSheetTitle.setText(R.string.theme_title)
        bindOption(binding.optionLightMode, themes[OSThemeFunctions.LIGHT_THEME_POSITION], current)
        bindOption(binding.optionDarkMode, themes[OSThemeFunctions.DARK_THEME_POSITION], current)
        bindOption(binding.optionSystemAppearance, themes[OSThemeFunctions.AUTO_THEME_POSITION], current)
        binding.optionCancel.setText(R.string.cancel_button_text)
        binding.optionCancel.setOnClickListener { dismiss() }
    }

    private fun bindOption(option: TextView, theme: String, current: String?) {
        option.text = theme
        val isCurrent = theme == current
        option.isSelected = isCurrent
        option.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, if (isCurrent) R.drawable.drugid_checkmark else 0, 0
        )
        option.setOnClickListener {
            onThemeSelected?.invoke(theme)
            dismiss()
        }
    }

    companion object {
        fun newInstance(): ThemeBottomSheetFragment = ThemeBottomSheetFragment()
    }
}
