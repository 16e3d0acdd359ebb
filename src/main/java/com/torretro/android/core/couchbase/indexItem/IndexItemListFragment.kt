/*
 * Shows the items of one index for a dataset and sends the user on to the matching documents.
 * Dataset and index details come from the host activity's intent extras, and the view model loads
 * the items. Its LiveData fills the adapter, and the host's search view filters that same adapter.
 * Tapping an item, or a loaded list whose items all point to the same documents, opens a monograph
 * for a single document id or a new index-item screen for several. The observer is registered
 * before the load is requested, and the search listener is attached only when the host is an
 * IndexItemActivity.
 */
package com.torretro.android.core.couchbase.indexItem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.IndexItemViewModelFactory
import com.torretro.android.core.couchbase.data.model.LexiIndexDocument.IndexSectionItem
import com.torretro.android.core.couchbase.index.IndexListFragment
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.databinding.FragmentDatasetindexitemsBinding
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.addDivider

import org.koin.android.ext.android.inject

class IndexItemListFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): IndexListFragment =
                IndexListFragment()
    }

    /**
     * Stays 0 until onActivityCreated looks it up from shared preferences by dataset code; it is
     * only used as the dataset id in search usage logging.
     */
    var datasetId: Int = 0

    /**
     * Each extra is read lazily from the host activity's intent, so the fragment must be attached
     * before first use; a missing string extra becomes an empty string.
     */
    private val datasetCode: String by lazy {
        requireActivity().intent.getStringExtra(IndexItemActivity.INDEX_ITEMS_DATASET_CODE).orEmpty()
    }

    private val datasetName: String by lazy {
        requireActivity().intent.getStringExtra(IndexItemActivity.INDEX_ITEMS_DATASET_NAME).orEmpty()
    }

    private val indexId: String by lazy {
        requireActivity().intent.getStringExtra(IndexItemActivity.INDEX_ITEMS_INDEX_ID).orEmpty()
    }

    private val indexName: String by lazy {
        requireActivity().intent.getStringExtra(IndexItemActivity.INDEX_ITEMS_INDEX_NAME).orEmpty()
    }

    /**
     * Left nullable and passed unchanged to the view model together with isMultipleIndexes, which
     * defaults to false when the extra is absent.
     */
    private val indexItemsJson: String? by lazy {
        requireActivity().intent.getStringExtra(IndexItemActivity.INDEX_ITEMS_JSON)
    }

    private val isMultipleIndexes: Boolean by lazy {
        requireActivity().intent.getBooleanExtra(IndexItemActivity.INDEX_ITEMS_MULTIPLE_INDEX_BOOL, false)
    }

    private lateinit var binding: FragmentDatasetindexitemsBinding

    private val indexItemViewModelFactory: IndexItemViewModelFactory by inject()

    internal val itemsAdapter: IndexItemAdapter by lazy {
        IndexItemAdapter()
    }

    /**
     * Scoped to this fragment and built through the injected factory.
     */
    private val indexItemViewModel: IndexItemViewModel by lazy {
        ViewModelProvider(this, indexItemViewModelFactory).get(IndexItemViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        datasetId = SharedPreferencesManager.getInstance(requireActivity()).getDatasetIdForCode(datasetCode)
        if (activity is IndexItemActivity) {
            val searchView = (activity as IndexItemActivity).indexItemSearchView
            (activity as IndexItemActivity).modifySearchUI(searchView)
            // The "$1" placeholder in the hint resource is replaced with the dataset name.
            searchView.queryHint = resources.getString(R.string.search_index_hint)
                    .replace("$1", datasetName)
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Returning false leaves submit handling to the SearchView, since filtering
                    // already happens as the text changes.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    itemsAdapter.filter(newText.orEmpty())
                    // The no-results label follows the adapter's dataSource as it stands after
                    // filtering, and shows when it is null or empty.
                    binding.textViewNoResults.isVisible = itemsAdapter.dataSource.isNullOrEmpty()
                    return true
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDatasetindexitemsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLiveDataListeners()
        setupIndexRecyclerView(view)
        binding.textViewDatasetIndexLabel.text = "${datasetName}/${indexName}"
        // The view model is asked for the items only after the observer is registered and the
        // label is set to "dataset/index".
        indexItemViewModel.getIndex(datasetCode, indexId, isMultipleIndexes, indexItemsJson)
    }

    private fun setupIndexRecyclerView(view: View) {
        binding.recyclerViewItems.addDivider(R.drawable.library_item_divider)
        binding.recyclerViewItems.run {
            adapter = itemsAdapter
        }
        itemsAdapter.onOpenItemClickListener = object :
                IndexItemAdapter.OnOpenItemClickListener {
            override fun onOpenItemClick(item: IndexSectionItem) {
                if(activity is IndexItemActivity) {
                    val searchQuery = (activity as IndexItemActivity).indexItemSearchView.query
                    // Search usage is logged only when the search field holds text, so taps on an
                    // unfiltered list log nothing.
                    val resultsNumber = itemsAdapter.itemCount
                    if (searchQuery.isNotEmpty()) {
                        // Items without document ids are logged with "0" as the document id.
                        val documentId = if (item.documentIds.isNullOrEmpty()) "0" else item.documentIds!![0] // documentIds can be null
                        LexiApplication.getApplication().lexiUsageManager.logUsage(
                                LexiUsageEvents.searchIndex(
                                        searchQuery.toString(),
                                        datasetCode,
                                        datasetId.toString(),
                                        item.name,
                                        documentId,
                                        indexName))
                    }
                }
                // Navigation happens whether or not anything was logged, and also when the host is
                // not an IndexItemActivity.
                startMonograthActivity(item)
            }
        }
    }

    private fun setupLiveDataListeners() {
        indexItemViewModel.items.observe(viewLifecycleOwner, Observer { indexItems ->
            if (indexItems.isNotEmpty()) {
                // When every loaded item points to the same documents, the monograph is opened
                // directly and the list is not filled.
                if (!checkIfPointToSameMonograth(indexItems)) {
                    // Items the adapter already holds are skipped, so a repeated emission does not
                    // add them twice.
                    val newItems = indexItems.filterNot { indexItem -> itemsAdapter.dataSource.contains(indexItem) }
                    itemsAdapter.addAll(newItems)
                }
            } else {
                // An empty result shows the error dialog instead of an empty list.
                showErrorDialog()
            }
            // The progress view is hidden in both branches.
            binding.progressView.visibility = View.GONE
        })
    }

    private fun showErrorDialog() {
        DialogUtils.showDefaultErrorDialog(requireActivity(), R.string.sorry_try_again_later)
    }

    // Opens the monograph directly when every item has the same name and document ids as the first one
    private fun checkIfPointToSameMonograth(indexItems: List<IndexSectionItem>): Boolean {
        val firstName = indexItems.first().name
        val firsIds = indexItems.first().documentIds
        // If the first item has null document ids, the safe call gives null, which is not true, so
        // no item matches and the method returns false. A single item with non-null ids always
        // matches itself and is opened directly.
        val items = indexItems.filter { firstName.equals(it.name) && firsIds?.equals(it.documentIds) == true }
        if (items.size == indexItems.size) {
            startMonograthActivity(indexItems.first(), shouldNavigateBack = true)
            return true
        }
        return false
    }

    internal fun startMonograthActivity(item: IndexSectionItem, shouldNavigateBack: Boolean = false) {
        // For example, index "Drugs" and item "Aspirin" give the label "Drugs/Aspirin" for the
        // next screen.
        val indexNameAndItemName = "${indexName}/${item.name}"
        // The number of document ids decides the target: one opens the monograph, more than one
        // opens another index-item screen, and null or empty opens nothing.
        if (item.documentIds?.count() == 1) {
            val docId = item.documentIds?.first()
            if (shouldNavigateBack) {
                // When it is called from the automatic check, it backs out of the current screen
                // before opening the monograph.
                requireActivity().onBackPressed()
            }
            startActivity(
                    MonographActivity.getIntent(
                            requireActivity(),
                            docId!!,
                            "",
                            datasetCode,
                            true
                    )
            )
        } else if (!item.documentIds.isNullOrEmpty() && item.documentIds!!.count() > 1) {
            // The item is serialized to JSON and handed to the new screen as its items extra.
            val itemJson = Gson().toJson(item)
            startActivity(
                    IndexItemActivity.getIntent(
                            requireActivity(),
                            datasetCode,
                            datasetName,
                            indexId,
                            indexNameAndItemName,
                            itemJson
                    )
            )
        }
    }
}
