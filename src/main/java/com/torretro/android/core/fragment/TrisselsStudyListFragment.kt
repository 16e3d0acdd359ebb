/*
 * Shows the list of studies for one analysis pair passed in the fragment arguments, using a
 * TrisselsViewModel shared at activity scope. onCreateView inflates the binding, asks the view
 * model to load studies for the pair, then wires the adapter and collects trisselsStudyItems: null
 * is skipped, an empty list shows a no-content message, and otherwise the adapter gets the list.
 * Tapping a row stores the selected item as a Document under a timestamp id, logs usage and opens
 * MonographActivity. Leaving the view clears the view model's studies.
 */
package com.torretro.android.core.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.torretro.android.core.R
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.adapters.TrisselsStudyListAdapter
import com.torretro.android.core.databinding.TrisselsAnalysisPairBinding
import com.torretro.android.core.model.Document
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.analysis.IVCPairTrissels
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.ActivityUtils
import com.torretro.android.core.utils.TrisselsOverflowUtils
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.parseSite
import com.torretro.android.core.utils.show
import com.torretro.android.core.viewmodel.trissels.TrisselsViewModel
import com.torretro.android.core.viewmodel.trissels.TrisselsViewModelFactory
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class TrisselsStudyListFragment : Fragment() {
    private val viewModelFactory: TrisselsViewModelFactory by inject()
    /**
     * The view model is scoped to the activity, so its list outlives this fragment's view;
     * onDestroyView clears it for that reason.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), viewModelFactory)[TrisselsViewModel::class.java]
    }

    private var trisselsOverflowUtils: TrisselsOverflowUtils? = null
    private var analysisPair: IVCPairTrissels? = null

    var adapter: TrisselsStudyListAdapter? = null
    lateinit var binding: TrisselsAnalysisPairBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TrisselsAnalysisPairBinding.inflate(inflater)
        // Must run before setupView, because setupView reads analysisPair to fill the site label.
        getTrisselsStudies()
        setupView()
        return binding.root
    }

    private fun getTrisselsStudies() {
        binding.progressBar.show()
        analysisPair = getAnalysisPair()
        viewModel.getTrisselsStudies(analysisPair)
    }

    private fun setupView() {
        requireActivity().title = resources.getString(R.string.compatibility_title)

        trisselsOverflowUtils = TrisselsOverflowUtils(requireActivity(), binding.appContextualMenu)

        binding.ivcSiteForResults.text = analysisPair?.site.parseSite()
        binding.ivcSiteForResults.show()

        adapter = TrisselsStudyListAdapter(::onTrisselsStudyClicked)
        binding.trisselsStudyList.adapter = adapter
        binding.trisselsStudyList.layoutManager = LinearLayoutManager(requireContext())

        // Collecting in the view lifecycle scope stops the loop when the view is destroyed, so the
        // binding is not touched afterwards.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.trisselsStudyItems.collect {
                // Null means nothing is loaded yet, so the progress bar stays visible.
                if (it == null) return@collect
                binding.progressBar.hide()
                if (it.isEmpty()) {
                    binding.noContentTv.text = resources.getString(R.string.no_ivc_interactions)
                    binding.noContentTv.show()
                } else {
                    adapter?.updateList(it)
                    binding.noContentTv.hide()
                }
            }
        }
    }

    private fun onTrisselsStudyClicked(position: Int) {
        val currentApplication = LexiApplication.getApplication()
        // The current time in milliseconds keys the stored document, and the same id is passed to
        // the intent so the monograph screen can find it.
        val id = System.currentTimeMillis()
        // Position indexes the view model's current list, which is the list last given to the
        // adapter; if the flow's value is null, selectedItem is null.
        val selectedItem = viewModel.trisselsStudyItems.value?.get(position)
        ActivityUtils.setSelectedDocument(requireActivity(), id, selectedItem as Document?)
        currentApplication.lexiUsageManager.logUsage(
            LexiUsageEvents.ivcStudyTapped(
                (selectedItem as Document?)
            )
        )
        // The position is passed one-based, so tapping the third row (position 2) passes 3.
        val intent = MonographActivity.intentWithBundle(requireActivity(), id, "", position + 1)
        startActivity(intent)
    }

    private fun getAnalysisPair(): IVCPairTrissels? {
        // API 33 adds the typed getSerializable; older versions use the untyped get with a
        // non-null cast, which throws if the argument is missing or of another type.
        return if (Build.VERSION.SDK_INT >= 33) {
            requireArguments().getSerializable(ANALYSIS_ITEM, IVCPairTrissels::class.java)
        } else {
            requireArguments().get(ANALYSIS_ITEM) as IVCPairTrissels
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearTrisselsStudies()
    }

    companion object {
        private const val ANALYSIS_ITEM = "analysis_item"
        /**
         * Stores the pair under ANALYSIS_ITEM, where getAnalysisPair reads it back.
         */
        fun newInstance(item: IVCPairTrissels): TrisselsStudyListFragment {
            val fragment = TrisselsStudyListFragment()
            val bundle = Bundle()
            bundle.putSerializable(ANALYSIS_ITEM, item)
            fragment.arguments = bundle
            return fragment
        }
    }
}
