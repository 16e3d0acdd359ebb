/*
 * Shows the indexes of one dataset and opens the chosen one. In onViewCreated it reads the dataset
 * code, name and description from the host activity's intent, observes
 * IndexViewModel.datasetIndexes, then attaches IndexAdapter and asks the view model for that
 * dataset's indexes. The view model loads them on an IO coroutine and posts them back. The
 * observer then shows an error, jumps straight to the single index, or fills the adapter with an
 * optional about entry. onStart wires the host IndexActivity's search bar, and setDropDown lets
 * the user switch to another downloaded dataset and reload.
 */
package com.torretro.android.core.couchbase.index

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.torretro.android.core.R
import com.torretro.android.core.adapters.SearchResultsSpinnerAdapter
import com.torretro.android.core.couchbase.IndexViewModelFactory
import com.torretro.android.core.couchbase.about.AboutThisDatabaseActivity
import com.torretro.android.core.couchbase.data.model.LexiIndex
import com.torretro.android.core.couchbase.indexItem.IndexItemActivity
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import com.torretro.android.core.databinding.FragmentDatasetindexitemsBinding
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.addDivider
import org.koin.android.ext.android.inject

/**
 * Fragment showing the list of indexes in a dataset.
 */
class IndexListFragment : Fragment() {

    /**
     * Set from the intent extra in onViewCreated, and replaced when a spinner item is picked in
     * setDropDown.
     */
    private var datasetCode = ""
    private var datasetName = ""
    /**
     * Stays empty unless the description extra is present, and an empty value means no about entry
     * is appended.
     */
    private var datasetDescription = ""
    /**
     * Assigned in onCreateView, so reading it before then throws.
     */
    private lateinit var binding: FragmentDatasetindexitemsBinding

    // View model
    private val indexViewModelFactory by inject<IndexViewModelFactory>()
    /**
     * Lazy, so the view model is first created in setupLiveDataListeners using the factory
     * injected by Koin.
     */
    private val indexViewModel: IndexViewModel by lazy { ViewModelProvider(this, indexViewModelFactory)[IndexViewModel::class.java] }

    /**
     * Adapter showing list of indexes
     */
    private val itemsAdapter: IndexAdapter by lazy { IndexAdapter() }

    /**
     * Fragment creation
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated with attachToParent false because the fragment manager adds the returned root
        // itself.
        binding = FragmentDatasetindexitemsBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Requires the host to be an IndexActivity, because the cast below throws otherwise.
     */
    private fun setupSearchView() {
        // Enable open search
        with(activity as IndexActivity) {
            indexItemSearchView.apply {

                // Modify search UI
                modifySearchUI(indexItemSearchView)

                // Search view hint
                queryHint = this@IndexListFragment.resources.getString(R.string.search_index_hint)
                        .replace("\$1", datasetName)

                // Perform search
                getSearchViewBar().setOnClickListener {
                    // Tapping the bar opens the search screen for the current dataset name instead
                    // of searching inline.
                    this@IndexListFragment.startActivity(
                        SearchResultsActivity.createIntentWithBundle(requireContext(), datasetName)
                    )
                }
            }
        }
    }

    /**
     * Setup index UI and register live data listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get dataset code, name and description
        datasetCode = requireActivity().intent.getStringExtra("DATASET_EXTRA_KEY_CODE") ?: ""
        // A missing code or name extra becomes an empty string.
        datasetName = requireActivity().intent.getStringExtra("DATASET_EXTRA_KEY_NAME") ?: ""

        // The description is only overwritten when the extra exists and is non-null, otherwise it
        // keeps its empty default.
        if (requireActivity().intent.hasExtra("DATASET_EXTRA_KEY_DESCRIPTION") &&
            requireActivity().intent.getStringExtra("DATASET_EXTRA_KEY_DESCRIPTION") != null) {
            datasetDescription = requireActivity().intent.getStringExtra("DATASET_EXTRA_KEY_DESCRIPTION") ?: ""
        }

        // The observer is registered first, and setupIndexRecyclerView attaches the adapter before
        // sending the request at its end, so results always have an adapter to land in.
        setupLiveDataListeners(view)
        setupIndexRecyclerView()
    }

    /**
     * On start
     */
    override fun onStart() {
        super.onStart()
        // Runs on every start, so the hint and click listener are set again with the current
        // dataset name.
        setupSearchView()
    }

    /**
     * Setup adapter recycler view
     */
    private fun setupIndexRecyclerView() {
        binding.recyclerViewItems.addDivider(R.drawable.library_item_divider)
        binding.recyclerViewItems.adapter = itemsAdapter

        // Rows whose item or id is null do nothing, and the item's own datasetCode takes
        // precedence over the fragment's.
        itemsAdapter.onOpenItemClickListener = object : IndexAdapter.OnOpenItemClickListener {
            override fun onOpenItemClick(item: LexiIndex?) {
                item?.id?.run {
                    startActivity(
                        IndexItemActivity.getIntent(
                            activity!!,
                            item.datasetCode ?: datasetCode,
                            datasetName,
                            item.id!!,
                            item.name ?: ""
                        )
                    )
                }
            }
        }

        // Called by the adapter for the about row that addAboutThisDatasetIfExist appends.
        itemsAdapter.onAboutThisDatabaseClicked = object : IndexAdapter.OnAboutThisDatabaseClicked {
            override fun aboutDatabaseClicked() {
                showAboutThisDatabase()
            }
        }

        // For a dataset named Demo the label reads Demo/Indexes.
        binding.textViewDatasetIndexLabel.text = "$datasetName/Indexes"

        // Starts an IO coroutine in the view model, and its postValue delivers the list to the
        // observer on the main thread.
        indexViewModel.getDatasetIndexes(datasetCode)
    }

    /**
     * Setup live data listener
     */
    private fun setupLiveDataListeners(view: View) {
        // The progress view is hidden after every emission, whichever branch runs.
        indexViewModel.datasetIndexes.observe(viewLifecycleOwner, { _indexes: List<LexiIndex>? ->

            if (_indexes.isNullOrEmpty()) {
                // Show error
                DialogUtils.showDefaultErrorDialog(requireActivity(), R.string.sorry_try_again_later)
            }
            else {
                // If there is only one item in the index, then move directly to that index item page
                if (_indexes.size == 1) {
                    // With exactly one index the list is skipped, but if that index has a null id
                    // nothing opens.
                    _indexes[0].id?.let { indexId ->
                        startActivity(IndexItemActivity.getIntent(requireActivity(), datasetCode, datasetName, indexId, _indexes[0].name ?: ""))
                        // Finishing the host means Back from the index item does not return to
                        // this list.
                        activity?.finish()
                    }
                }
                else {
                    // Reached only with two or more indexes, so the helper gets a non-null list
                    // and returns one.
                    addAboutThisDatasetIfExist(_indexes)?.forEach { index ->
                        onDatasetsListUpdated(index)
                    }
                }
            }

            // Hide progress view
            binding.progressView.visibility = View.GONE
        })
    }

    /**
     * Adds an index to the adapter if it is not already shown
     */
    private fun onDatasetsListUpdated(newDataset: LexiIndex) {
        // Uses the list's contains, so an index equal to one already shown is not added again when
        // the data is emitted again.
        if (itemsAdapter.dataSource.contains(newDataset).not()) {
            itemsAdapter.add(newDataset)
        }
    }

    /**
     * Add about this database if description exists
     */
    private fun addAboutThisDatasetIfExist(_indexes: List<LexiIndex>?) : List<LexiIndex>? {
        // toMutableList makes a new list, so the view model's posted list is left unchanged.
        val indexes = _indexes?.toMutableList()
        if (datasetDescription.isNotEmpty() && indexes != null) {
            // The about entry is added last, so three indexes plus a description give four rows.
            indexes.add(LexiIndex(getString(R.string.about_this_database), null, null, null))
        }
        return indexes
    }

    /**
     * Show about this database
     */
    private fun showAboutThisDatabase() {
        // Passes the name and description read from the intent, which may be empty.
        startActivity(
            AboutThisDatabaseActivity.getIntent(requireActivity(), datasetName, datasetDescription)
        )
    }

    /**
     * Swaps the fixed label for a spinner listing the downloaded datasets.
     */
    private fun setDropDown() {

        binding.textViewDatasetIndexLabel.visibility = View.GONE
        binding.searchResultSpinner.visibility = View.VISIBLE
        var dataSetCodeSelected = 0
        val downloadedDatasetNames = SharedPreferencesManager.getInstance(requireContext()).getDownloadedDatasetNames()
        val downloadedDatasetCodes = SharedPreferencesManager.getInstance(requireContext()).getDownloadedDatasetCodes()

        val dataSetNames: ArrayList<String> = ArrayList()
        // The selection becomes the index of the name equal to datasetName, so names A, B, C with
        // B current select 1; with no match it stays 0.
        downloadedDatasetNames?.forEachIndexed { index, s ->
            dataSetNames.add(s)
            if (s == datasetName)
                dataSetCodeSelected = index
        }
        binding.searchResultSpinner.adapter = SearchResultsSpinnerAdapter(requireContext(), dataSetNames, true)
        binding.searchResultSpinner.setSelection(dataSetCodeSelected)
        binding.searchResultSpinner.dropDownWidth = resources.displayMetrics.widthPixels
        binding.searchResultSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Reads the code and name at the same position, so this relies on the two stored
                // collections being in the same order.
                datasetCode = downloadedDatasetCodes?.elementAt(position).toString()
                datasetName = downloadedDatasetNames?.elementAt(position).toString()
                // Clears the old rows first, since onDatasetsListUpdated only adds rows that are
                // not already present.
                itemsAdapter.dataSource = listOf()
                itemsAdapter.notifyDataSetChanged()
                // The progress view shown here is hidden again by the observer when the new list
                // arrives.
                binding.progressView.visibility = View.VISIBLE
                indexViewModel.getDatasetIndexes(datasetCode)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    companion object {

        /**
         * Lets Java callers use IndexListFragment.newInstance() as a static method.
         */
        @JvmStatic
        fun newInstance() = IndexListFragment()
    }
}
