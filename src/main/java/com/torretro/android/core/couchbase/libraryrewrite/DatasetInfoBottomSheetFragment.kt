/*
 * Shows a bottom sheet with a dataset's name and description, an optional download button and a
 * close button. A caller builds it with newInstance, which stores the three values in the fragment
 * arguments, then may chain setOnDownloadClickedListener before showing it. onViewCreated reads
 * those arguments back, fills the text views and wires both buttons. The download callback is held
 * in a field rather than in the arguments.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torretro.android.core.databinding.BottomSheetDatasetInfoBinding
import com.torretro.android.core.ui.bottomsheet.BasicBottomSheetFragment

class DatasetInfoBottomSheetFragment : BasicBottomSheetFragment<BottomSheetDatasetInfoBinding>() {

    companion object {
        const val TAG = "DatasetInfoBottomSheet"
        private const val ARG_NAME = "name"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_SHOW_DOWNLOAD = "show_download"

        /**
         * showDownload defaults to true, so callers that leave it out get a visible download
         * button.
         */
        fun newInstance(
            name: String,
            description: String,
            showDownload: Boolean = true
        ): DatasetInfoBottomSheetFragment {
            return DatasetInfoBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_NAME, name)
                    putString(ARG_DESCRIPTION, description)
                    putBoolean(ARG_SHOW_DOWNLOAD, showDownload)
                }
            }
        }
    }

    private var onDownloadClicked: (() -> Unit)? = null

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): BottomSheetDatasetInfoBinding {
        return BottomSheetDatasetInfoBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments are missing, the sheet shows empty text and a visible download button,
        // which matches the newInstance default.
        val name = arguments?.getString(ARG_NAME) ?: ""
        val description = arguments?.getString(ARG_DESCRIPTION) ?: ""
        val showDownload = arguments?.getBoolean(ARG_SHOW_DOWNLOAD, true) ?: true

        binding.bottomSheetDatasetInfoName.text = name
        binding.bottomSheetDatasetInfoDescription.text = description

        binding.bottomSheetDatasetInfoDownload.visibility =
            if (showDownload) View.VISIBLE else View.GONE

        // Download button
        binding.bottomSheetDatasetInfoDownload.setOnClickListener {
            // The callback runs before the sheet is dismissed. If no listener was set, a click
            // only dismisses the sheet.
            onDownloadClicked?.invoke()
            dismiss()
        }

        // Close button
        binding.bottomSheetDatasetInfoClose.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Returns this so the call can be chained straight onto newInstance.
     */
    fun setOnDownloadClickedListener(listener: () -> Unit): DatasetInfoBottomSheetFragment {
        this.onDownloadClicked = listener
        return this
    }

}
