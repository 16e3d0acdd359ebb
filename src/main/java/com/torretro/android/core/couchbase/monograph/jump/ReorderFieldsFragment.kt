/*
 * Shows a monograph's dataset fields as a reorderable list, offers a popup menu to reset to the
 * fetched order or open help, and saves the chosen order. On view creation it asks the host
 * activity's view model for the fields, and the observer either shows them as fetched after a
 * reset or sorts them by the order saved in shared preferences for the dataset code. doneButton
 * writes each row's position into its sortOrder, stores a tag-to-order map under the dataset code
 * and logs the saved tags as a usage event. The resetFields flag connects the reset dialog to the
 * next observer call.
 */
package com.torretro.android.core.couchbase.monograph.jump

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.databinding.FragmentReorderFieldsBinding
import com.torretro.android.core.managers.ServiceCallUtils
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.DatasetField
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.setOnThrottleClickListener

class ReorderFieldsFragment : Fragment() {
    /**
     * Set only after the user confirms a reset; the next datasetFields emission is shown unsorted
     * and clears it, so later emissions apply the saved order again.
     */
    private var resetFields = false

    private lateinit var binding: FragmentReorderFieldsBinding
    /**
     * Lazy because requireActivity works only once the fragment is attached; the cast assumes the
     * host is MonographActivity.
     */
    private val viewModel by lazy { (requireActivity() as MonographActivity).viewModel }
    private val reorderAdapter = ReorderFieldsAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentReorderFieldsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts a fetch whose result arrives through the datasetFields observer registered below.
        viewModel.getDatasetFields()
        binding.reorderRecyclerView.adapter = reorderAdapter

        binding.imageReorderViewMoreMenu.setOnThrottleClickListener {
            val contentView = view.context
            val menu = PopupMenu(contentView, binding.imageReorderViewMoreMenu)
            val reset = menu.menu.add(activity?.getString(R.string.reset))
            val help = menu.menu.add(activity?.getString(R.string.help))

            menu.setOnMenuItemClickListener { menuItem ->
                if (menuItem == reset) {
                    resetFields()
                } else if (menuItem == help) {
                    showHelp()
                }
                true
            }
            menu.show()
        }

        viewModel.datasetFields.observe(viewLifecycleOwner) { fields ->
            if (resetFields) {
                reorderAdapter.setDataSource(fields)
                resetFields = false
            } else {
                // Apply the saved field order for this dataset
                val sharedPreferencesManager: SharedPreferencesManager? =
                    context?.let { SharedPreferencesManager.getInstance(it) }

                val datasetCode = viewModel.getDatasetCode()
                // If the dataset code or preferences manager is null, this stays null and the
                // adapter receives an empty list; fields!! throws if the emission itself is null.
                val sortableFields =
                    datasetCode?.let {
                        sharedPreferencesManager?.sortFields(
                            it,
                            fields!!.toMutableList()
                        )
                    }
                // Entries that are not DatasetField are dropped before display.
                val filteredFields = sortableFields?.filterIsInstance<DatasetField>() ?: emptyList()

                reorderAdapter.setMonograph(viewModel.monograph.value?.first())
                reorderAdapter.setDataSource(filteredFields)
            }
            // Runs on both branches, so the adapter also has the monograph after a reset.
            reorderAdapter.setMonograph(viewModel.monograph.value?.first())
        }

         (activity as MonographActivity).showReorderToolbar()
    }

    fun doneButton() {
        // A row's position becomes its order, so the third row gets sortOrder 2; the casts require
        // every item to be a DatasetField.
        reorderAdapter.dataSource.forEachIndexed { index, lexiSortableField ->
            (lexiSortableField as DatasetField).sortOrder = index
        }
        val datasetFields = reorderAdapter.dataSource as MutableList<DatasetField>
        // With duplicate tags, associate keeps the last field's order.
        val sortOrderMap = datasetFields.associate { it.tag to it.sortOrder }
        val sharedPreferencesManager: SharedPreferencesManager? =
            context?.let { SharedPreferencesManager.getInstance(it) }


        val datasetCode = viewModel.getDatasetCode()
        // Saving is skipped when there is no dataset code or context, but the usage event below is
        // still logged.
        if (datasetCode != null && sharedPreferencesManager != null) {
            sharedPreferencesManager.setSortOrder(datasetCode, sortOrderMap as MutableMap)
        }

        val datasetTags = datasetFields.map { it.tag }
        val lexiUsageManager = (ServiceCallUtils.mApplication).lexiUsageManager
        lexiUsageManager.logUsage(
            LexiUsageEvents.saveFieldOrderAction(
                reorderAdapter.monograph,
                datasetTags
            )
        )
    }

    private fun showHelp() {
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.fragmentContainerMonograph, HelpFragment())
            ?.addToBackStack(null)
            ?.commit()
    }

    private fun resetFields() {

        // The dialog is dismissed for any button, and only the positive button triggers the reset
        // and refetch.
        DialogUtils.showResetFieldOrderDialog(requireActivity()) { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                resetFields = true
                viewModel.getDatasetFields()
            }
            dialog.dismiss()
        }
    }
}
