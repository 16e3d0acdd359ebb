/*
 * Shows search results grouped by dataset in a list, with a dataset picker, an International Brand
 * Names filter, spelling suggestions and search history. Results arrive through the
 * activity-scoped SearchResultsViewModel's LiveData. The fragment keeps them in fullSearchResults
 * and narrows them into selectedDatasetSearchResults. refreshSearchResults chooses which of the
 * two maps to show, and updateSearchScreen filters it and hands it to SearchResultsAdapter, or
 * clearSearchScreen shows a no-results message instead. The picker has three modes: a multi-select
 * popup for global search when shouldPerformOnline is true, a single-select spinner for global
 * search otherwise, or a fixed title when the search is not global. A tap on a result opens a
 * screen chosen by connectivity and item kind, then logs a usage event.
 */
package com.torretro.android.core.couchbase.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.torretro.android.core.R
import com.torretro.android.core.adapters.SearchResultSpinnerSelectedDatabaseAdapter
import com.torretro.android.core.adapters.SearchResultsAdapter
import com.torretro.android.core.adapters.SearchResultsSpinnerAdapter
import com.torretro.android.core.couchbase.data.model.LexiMultiIndexItem
import com.torretro.android.core.couchbase.indexItem.IndexItemActivity
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.databinding.FragmentSearchResultsBinding
import com.torretro.android.core.fragment.PdfViewerFragment
import com.torretro.android.core.interfaces.OnItemClickListener
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LibraryDocument
import com.torretro.android.core.model.SearchItem
import com.torretro.android.core.model.search.SearchResult
import com.torretro.android.core.network.general.NetworkWatcher
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.ActivityUtils
import com.torretro.android.core.utils.DropdownUtils
import com.torretro.android.core.utils.FirebaseRemoteConfigUtil
import com.torretro.android.core.utils.SpannableStringUtil
import com.torretro.android.core.utils.deleteDigits
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.show
import org.koin.android.ext.android.inject

class SearchResultsFragment : Fragment() {

    /**
     * Scoped to the activity rather than the fragment, so the selected dataset name, query and
     * results are the same objects the host activity sees.
     */
    private val viewModel: SearchResultsViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SearchResultsViewModel::class.java)
    }
    private lateinit var binding: FragmentSearchResultsBinding
    private lateinit var searchResultsRv: RecyclerView
    private lateinit var mSearchResultsAdapter: SearchResultsAdapter
    /**
     * Every group from the latest non-empty search response, keyed by dataset name in response
     * order; it is reset to an empty map when a search returns nothing.
     */
    private var fullSearchResults = LinkedHashMap<String, ArrayList<SearchResult>>()
    /**
     * The subset of fullSearchResults that is actually rendered in most cases: either the single
     * chosen dataset or the pinned datasets.
     */
    private var selectedDatasetSearchResults = LinkedHashMap<String, ArrayList<SearchResult>>()
    private val sharedPreferencesManager: SharedPreferencesManager by inject()
    private val networkWatcher: NetworkWatcher by inject()
    /**
     * Read from the launching intent in onViewCreated and defaults to true; when false, the picker
     * is replaced by a plain dataset title.
     */
    private var isGlobalSearch: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentSearchResultsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The comparison with true also yields false when there is no activity.
        isGlobalSearch = activity?.intent?.getBooleanExtra("kGlobalSearch", true) == true
        // Stays null when the fragment has no activity; clearSearchScreen only treats an exact
        // true as the library-search case.
        viewModel.searchLibraryFlag.value = activity?.intent?.getBooleanExtra("kSearchLibrary", false)
        // Observers are registered inside setupSearchResults, so it must run before anything can
        // post results to them.
        setupSearchResults()
        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the dropdown on every resume, so pinned datasets changed on another screen are
        // shown again when the user returns.
        refreshSearchResults(true)
    }

    private fun setupClickListeners() {
        binding.countryTable.root.setOnClickListener {
            navigateToPdfViewer()
        }

        // Toggling the checkbox re-runs the whole pipeline, so getIbnFilteredResults and
        // showIbnLayout pick up the new checked state.
        binding.cbIbn.setOnCheckedChangeListener { _, _ ->
            refreshSearchResults(true)
        }
    }

    /**
     * Chooses the map to display, optionally rebuilding the dropdown first. Example with an empty
     * selection and the library name selected: offline, datasetNames stays empty, so
     * fullSearchResults is shown. Online global with pins, the pinned subset is shown even if it
     * is empty, which ends in clearSearchScreen.
     */
    private fun refreshSearchResults(withUpdateDropdownList: Boolean = false) {
        var datasetNames: Set<String> = setOf<String>()
        if (withUpdateDropdownList) {
            setDropDown(
                searchResults = fullSearchResults,
                datasetName = viewModel.selectedDataSetName.value,
                items = viewModel.getDownloadedDatabasesList()
            )
        }
        // Only online global search filters by the pinned datasets from preferences; the filtered
        // map keeps the response order because Map.filter returns a LinkedHashMap.
        if (isGlobalSearch && LexiApplication.shouldPerformOnline()) {
            datasetNames = sharedPreferencesManager.getSelectedDatabaseSet()
            selectedDatasetSearchResults = fullSearchResults.filter { entry ->
                datasetNames.contains(entry.key)
            } as LinkedHashMap<String, ArrayList<SearchResult>>
        }
        // The full result set is used only when nothing is selected, the library entry is the
        // current dataset and no pins were read; every other case shows the selected subset.
        updateSearchScreen(
            if (selectedDatasetSearchResults.isEmpty() &&
                requireContext().resources.getString(R.string.search_result_library) == viewModel.selectedDataSetName.value) {
                if (datasetNames.isEmpty()) {
                    fullSearchResults
                } else {
                    selectedDatasetSearchResults
                }
            } else {
                selectedDatasetSearchResults
            }
        )
    }

    /**
     * The country table is visible only when the IBN row is shown and its checkbox is checked.
     */
    private fun showIbnLayout(show: Boolean) {
        if (show) {
            binding.showIbnLayout.show()
            if (binding.cbIbn.isChecked) {
                binding.countryTable.root.show()
            } else {
                binding.countryTable.root.hide()
            }
        } else {
            binding.showIbnLayout.hide()
            binding.countryTable.root.hide()
        }
    }

    /**
     * When the checkbox is unchecked, drops International Brand Names and Canada items, then drops
     * groups left empty, keeping group order. Example: {A:[IBN, Drug], B:[Canada]} becomes
     * {A:[Drug]}. When checked, the same map is returned unchanged.
     */
    private fun getIbnFilteredResults(searchResultMap: LinkedHashMap<String, ArrayList<SearchResult>>): LinkedHashMap<String, ArrayList<SearchResult>> {
        if (!binding.cbIbn.isChecked) {
            return searchResultMap
                .mapValues { (_, value) -> value.filter { it.searchIndexType != "International Brand Names" && it.searchIndexType != "Canada" } as ArrayList<SearchResult> }
                .filterValues { it.isNotEmpty() }
                .mapValuesTo(linkedMapOf()) { (_, value) -> value.toCollection(arrayListOf()) }
        }
        return searchResultMap
    }

    private fun setupSearchResults() {
        searchResultsRv = binding.recyclerView
        searchResultsRv.layoutManager = LinearLayoutManager(requireContext())
        // The fake header view is handed to the adapter so it can draw the sticky section header,
        // which the scroll listener below keeps in step.
        mSearchResultsAdapter = SearchResultsAdapter(
            requireContext(),
            getOnSearchResultItemClickListener(),
            { navigateToPdfViewer() },
            getOnSearchHistoryItemClickListener(),
            binding.fakeHeader.root
        )
        searchResultsRv.adapter = mSearchResultsAdapter

        searchResultsRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The first visible row decides which group title the sticky header shows;
                // NO_POSITION occurs while the list is empty.
                val firstVisibleItemPosition = (searchResultsRv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                    mSearchResultsAdapter.updateStickyHeader(firstVisibleItemPosition)
                }
            }
        })
        setupSearchResultObservers()
        // Either shows the history-and-picker start state once, or starts a search straight away.
        if (activity?.intent?.getBooleanExtra("kOpenSearchInitially", false) == true) {
            setupInitialSearchResults(viewModel.selectedDataSetName.value)
        } else {
            viewModel.searchIndex()
        }
    }

    /**
     * Start state before any query: messages hidden, history shown and dropdown built without
     * result counts.
     */
    private fun setupInitialSearchResults(selectedDatasetName: String? = null) {
        binding.noResultsFoundTextView.hide()
        binding.noResultsForSelectedDatabases.hide()
        showSearchHistoryList()
        val downloadedDatabaseList = viewModel.getDownloadedDatabasesList()
        // For global search, an empty pinned set is seeded with every downloaded database, so the
        // first filter has all datasets pinned.
        if (sharedPreferencesManager.getSelectedDatabaseSet().isEmpty() &&
                isGlobalSearch) {
            sharedPreferencesManager.setSelectedDatabaseSet(downloadedDatabaseList.toMutableSet())
        }
        setDropDown(
            searchResults = LinkedHashMap(),
            datasetName = selectedDatasetName,
            items = downloadedDatabaseList,
            hiddenNumbers = true
        )
        // Removing the extra makes a later onViewCreated on the same activity intent start a
        // search instead of the start state again.
        activity?.intent?.removeExtra("kOpenSearchInitially")
    }

    private fun setupSearchResultObservers() {
        // Define search result behaviour
        viewModel.errorsLiveData.observe(viewLifecycleOwner) { t ->
            Toast.makeText(requireContext(), t?.localizedMessage, Toast.LENGTH_LONG).show()
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                binding.searchSpinner.show()
            } else {
                binding.searchSpinner.hide()
            }
        }

        viewModel.searchQuery.observe(viewLifecycleOwner) { query ->
            if (LexiApplication.isOnline()) {
                binding.downloadRequired.hide()
            }
        }

        viewModel.searchResultsLiveData.observe(viewLifecycleOwner) { searchResultMap ->
            val isAppReviewEnabled = FirebaseRemoteConfigUtil().appReviewRequestEnabled()
            if (isAppReviewEnabled) {
                if (sharedPreferencesManager.searchPerformedCounter!! < 51) {
                    sharedPreferencesManager.searchPerformedCounter =
                        sharedPreferencesManager.searchPerformedCounter.plus(1)
                } else {
                    viewModel.launchRateApp(requireActivity())
                }
            }
            // An empty or null query sends the screen back to the start state, whatever the
            // results hold.
            if (!viewModel.searchQuery.value.isNullOrEmpty()) {
                if (!searchResultMap.isNullOrEmpty()) {
                    binding.noResultsFoundTextView.hide()
                    binding.noResultsForSelectedDatabases.hide()
                    searchResultsRv.show()
                    // Fill in local search data
                    fullSearchResults = searchResultMap
                    // Filter based on selected dataset name
                    val selectedDatasetName = viewModel.selectedDataSetName.value
                    // The selection is only filled when the chosen dataset appears in the new
                    // results. Otherwise selectedDatasetSearchResults is cleared.
                    if (!selectedDatasetName.isNullOrEmpty() && searchResultMap.containsKey(selectedDatasetName)) {
                        selectedDatasetSearchResults = searchResultMap
                            .filterKeys { it == selectedDatasetName } as LinkedHashMap<String, ArrayList<SearchResult>>
                    } else {
                        selectedDatasetSearchResults = LinkedHashMap<String, ArrayList<SearchResult>>()
                    }
                    refreshSearchResults(true)
                } else {
                    // Clear search result if no search results available
                    fullSearchResults = LinkedHashMap<String, ArrayList<SearchResult>>()
                    // Passing true also rebuilds the dropdown without counts, since there is
                    // nothing to count.
                    clearSearchScreen(true)
                }
            } else {
                setupInitialSearchResults(viewModel.selectedDataSetName.value)
            }
        }

        viewModel.searchSuggestionsLiveData.observe(viewLifecycleOwner) { result ->
            binding.showingResultsFor.hide()
            binding.didYouMean.hide()
            if (!result.isNullOrEmpty()) {
                val engineTerm = result[0].engineTerm
                val suggestedTerms = result[0].suggestedTerms
                // The showing-results-for hint needs a non-empty engine term, a downloaded
                // database count other than exactly one, and an online connection; only the first
                // suggestion entry is read.
                if (engineTerm.isNotEmpty() && viewModel.getDownloadedDatabasesList().size != 1 && LexiApplication.isOnline()) {
                    binding.showingResultsFor.show()
                    val resultString =
                        getString(R.string.showing_results_for, engineTerm, viewModel.searchQuery.value)
                    binding.showingResultsFor.text =
                        viewModel.boldAndItalicizeTerm(engineTerm, resultString)
                } else {
                    binding.showingResultsFor.hide()
                }
                if (suggestedTerms.isNotEmpty() &&
                    viewModel.getDownloadedDatabasesList().size != 1 &&
                    LexiApplication.isOnline()
                ) {
                    binding.didYouMean.show()
                    // Several suggestions are joined with the default comma separator, and the
                    // whole joined text becomes one link.
                    val suggestionsString = suggestedTerms.joinToString()
                    val resultString =
                        getString(R.string.did_you_mean, suggestionsString)
                    binding.didYouMean.text =
                        viewModel.boldAndItalicizeTerm(suggestionsString, resultString)
                    with(SpannableStringUtil) { binding.didYouMean.makeLinks(
                        R.color.colorLink,
                        false,
                        Pair<String, View.OnClickListener>(
                            suggestionsString,
                            View.OnClickListener {
                                (activity as SearchResultsActivity).searchView.setQuery(
                                    suggestedTerms.joinToString(),
                                    true
                                )
                            })
                    ) }
                } else {
                    binding.didYouMean.hide()
                }
            }
        }
    }

    /**
     * The IBN row is decided from the unfiltered map, so it stays visible when hiding IBN items
     * empties the list; clearSearchScreen is told the same so it keeps the row.
     */
    private fun updateSearchScreen(searchResults: LinkedHashMap<String, ArrayList<SearchResult>>) {
        val showIbn = (searchResults.isNotEmpty() && hasIBNResults(searchResults))
        showIbnLayout(showIbn)
        val filteredSearchResults = getIbnFilteredResults(searchResults)
        // With an empty query nothing is rendered here; the start state handles that case.
        if (!viewModel.searchQuery.value.isNullOrEmpty()) {
            if (filteredSearchResults.isEmpty()) {
                clearSearchScreen(hasIbnResults = showIbn)
            } else {
                binding.noResultsFoundTextView.hide()
                binding.noResultsForSelectedDatabases.hide()
                searchResultsRv.show()
                val linearLayoutManager = searchResultsRv.layoutManager as LinearLayoutManager
                mSearchResultsAdapter.refreshData(filteredSearchResults)
                // Scrolls to the row the adapter picks for the current query, offset by the title
                // container height minus 24; a 120-pixel container gives an offset of 96.
                linearLayoutManager.scrollToPositionWithOffset(
                    mSearchResultsAdapter.getPossiblePosition(viewModel.searchQuery.value ?: ""),
                    (binding.titleContainer.height - 24)
                )
            }
        }
    }

    /**
     * True as soon as any group holds one item of type International Brand Names or Canada; an
     * empty map gives false.
     */
    private fun hasIBNResults(searchResults: LinkedHashMap<String, ArrayList<SearchResult>>):Boolean {
        return searchResults.any {
            for (item in it.value) {
                if (item.searchIndexType == "International Brand Names" || item.searchIndexType == "Canada") {
                    return@any true
                }
            }
            return@any false
        }
    }

    /**
     * Online, a message appears only for queries longer than 2 characters, so a 2-letter query
     * leaves the screen blank. Offline, a message always appears.
     */
    private fun clearSearchScreen(updateDropdownList: Boolean = false, hasIbnResults: Boolean = false) {
        val queryLength = viewModel.searchQuery.value?.length ?: 0
        if (queryLength > 2 && LexiApplication.isOnline()) {
            if (viewModel.searchLibraryFlag.value == true) {
                binding.noResultsForSelectedDatabases.show()
            } else {
                binding.noResultsFoundTextView.show()
            }
        }
        if (!LexiApplication.isOnline()) {
            // Offline with exactly one downloaded database: library search shows the
            // selected-databases message, otherwise the download-required notice shows, and both
            // suggestion hints are hidden.
            if (viewModel.getDownloadedDatabasesList().size == 1) {
                binding.noResultsFoundTextView.hide()
                if (viewModel.searchLibraryFlag.value == true) {
                    binding.noResultsForSelectedDatabases.show()
                    binding.downloadRequired.hide()
                } else {
                    binding.downloadRequired.show()
                    binding.noResultsForSelectedDatabases.hide()
                }
                binding.showingResultsFor.hide()
                binding.didYouMean.hide()
            } else if (viewModel.searchLibraryFlag.value == true) {
                binding.noResultsForSelectedDatabases.show()
            } else {
                binding.noResultsFoundTextView.show()
            }
        }
        // Clear search result screen
        binding.countryTable.root.hide()
        // The IBN row can remain after the list is hidden, so the user can check it to bring back
        // filtered-out items.
        showIbnLayout(hasIbnResults)
        searchResultsRv.hide()
        binding.fakeHeader.root.hide()
        if (updateDropdownList) {
            setDropDown(
                searchResults = LinkedHashMap(),
                datasetName = viewModel.selectedDataSetName.value,
                items = viewModel.getDownloadedDatabasesList(),
                hiddenNumbers = true
            )
        }
    }

    /**
     * Returns without doing anything if the fragment has no view. The work is posted to the view's
     * queue, so it runs after the current pass and reads preferences and binding state at that
     * time.
     */
    private fun setDropDown(
        searchResults: LinkedHashMap<String, ArrayList<SearchResult>>,
        datasetName: String? = null,
        items: ArrayList<String>,
        hiddenNumbers: Boolean = false
    ) {
        if (view != null) {
            view?.post {
                binding.selectedDatabaseSpinner.spinnerItemLayout.hide()
                binding.searchResultSpinner.hide()
                binding.databaseTitle.hide()
                if (isGlobalSearch) {
                    if (LexiApplication.shouldPerformOnline()) {
                        // Re-seeds an empty pinned set with all downloaded databases, matching
                        // setupInitialSearchResults.
                        if (sharedPreferencesManager.getSelectedDatabaseSet().isEmpty()) {
                            sharedPreferencesManager.setSelectedDatabaseSet(viewModel.getDownloadedDatabasesList().toMutableSet())
                        }
                        binding.selectedDatabaseSpinner.spinnerItemLayout.show()
                        setSelectedDatabaseDropdownListeners(items)
                    } else {
                        updateDropDownAdapter(items)
                        binding.searchResultSpinner.show()
                        setDatabaseDropdownListeners(searchResults, datasetName, items, hiddenNumbers)
                    }
                } else {
                    binding.databaseTitle.show()
                    binding.databaseTitle.text = datasetName
                    // In non-global mode the given name becomes the selected dataset; a null name
                    // shows an empty title.
                    viewModel.updateSelectedDatasetName(datasetName)
                }
            }
        }
    }

    /**
     * Builds the pinned-datasets popup. The choice is saved only when the popup is dismissed, and
     * an empty choice falls back to every downloaded database.
     */
    private fun setSelectedDatabaseDropdownListeners(items: ArrayList<String>) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.selected_database_dropdown, null)
        val listView = view.findViewById<ListView>(R.id.selected_database_list)
        val layout = binding.selectedDatabaseSpinner.spinnerItemLayout
        // Focusable popup as wide as the fragment root, so a tap outside dismisses it and runs the
        // listener below.
        val window = PopupWindow(
            view,
            binding.root.width,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            true
        )
        val adapter = SearchResultSpinnerSelectedDatabaseAdapter(
            requireContext(),
            R.layout.selected_item_search_results_spinner,
            items
        )
        adapter.selectedDatabaseSet = sharedPreferencesManager.getSelectedDatabaseSet().toMutableSet()
        listView.adapter = adapter
        window.setOnDismissListener {
            var databaseSet = adapter.selectedDatabaseSet
            if (databaseSet.isEmpty()) {
                databaseSet = viewModel.getDownloadedDatabasesList().toMutableSet()
            }
            // The pinning event is logged only when the saved set actually changes.
            if (sharedPreferencesManager.getSelectedDatabaseSet() != databaseSet) {
                viewModel.logPinnedDatasetsEvent(selectedDatabaseSet = databaseSet)
            }
            sharedPreferencesManager.setSelectedDatabaseSet(databaseSet)
            if (adapter.selectedDatabaseSet.isEmpty()) {
                // With nothing picked, the header counts every entry except All Databases.
                // Example: [All Databases, A, B] shows 2.
                val totalNumber = items.count { it != "All Databases" }
                binding.selectedDatabaseSpinner.numberOfSelectedDatabase.text =
                    totalNumber.toString()
            }
            // The spinner title text becomes the selected dataset name, and refreshSearchResults
            // runs without rebuilding this dropdown.
            viewModel.updateSelectedDatasetName(binding.selectedDatabaseSpinner.spinnerTitle.text.toString())
            refreshSearchResults()
        }
        layout.setOnClickListener {
            // Each opening reloads the adapter from preferences, so picks made before an earlier
            // dismissal are replaced by the saved set.
            adapter.selectedDatabaseSet = sharedPreferencesManager.getSelectedDatabaseSet().toMutableSet()
            window.showAsDropDown(layout)
        }
        adapter.setOnDataChangeListener { selectedDatabaseSet, totalNumberOfDatabases ->
            DropdownUtils().setDropdownHeader(binding, selectedDatabaseSet, totalNumberOfDatabases)
        }
        // Posted so the header is set once the title view has been laid out.
        binding.selectedDatabaseSpinner.spinnerTitle.post {
            DropdownUtils().setDropdownHeader(
                binding,
                sharedPreferencesManager.getSelectedDatabaseSet().toList(),
                items
            )
        }
    }

    /**
     * Wires the single-select spinner. searchResults is captured when the listener is built, so a
     * later selection reads groups from that map, not from the newest fullSearchResults.
     */
    private fun setDatabaseDropdownListeners(
        searchResults: LinkedHashMap<String, ArrayList<SearchResult>>,
        datasetName: String? = null,
        items: ArrayList<String>,
        hiddenNumbers: Boolean = false
    ) {
        if (datasetName != null) {
            // Names are compared after deleteDigits is applied to both; the loop does not stop, so
            // the last matching position wins.
            for (i in 0 until binding.searchResultSpinner.adapter.count) {
                if (binding.searchResultSpinner.getItemAtPosition(i).toString().deleteDigits() ==
                    datasetName.deleteDigits()) {
                    binding.searchResultSpinner.setSelection(i)
                }
            }
        }
        binding.searchResultSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Clearing the selection leaves refreshSearchResults with an empty subset.
                selectedDatasetSearchResults = LinkedHashMap<String, ArrayList<SearchResult>>()
                refreshSearchResults()
                viewModel.updateSelectedDatasetName(null)
            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Works because updateDropDownAdapter only renames an entry, so spinner positions
                // still index the original items list.
                val selectedDataSetName = items[position]
                // Reselecting the current dataset, including the callback caused by setSelection
                // above, changes nothing and does not start a search.
                if (viewModel.selectedDataSetName.value == selectedDataSetName) {
                    return
                }
                viewModel.updateSelectedDatasetName(selectedDataSetName)
                selectedDatasetSearchResults = LinkedHashMap()
                // A dropdown built without counts comes from the start or empty state, so the old
                // full results are dropped too.
                if (hiddenNumbers) {
                    fullSearchResults = LinkedHashMap()
                }

                // Online, a new search for the chosen dataset starts; its response arrives later
                // through searchResultsLiveData, while the lines below show cached groups now.
                if (LexiApplication.shouldPerformOnline()) {
                    viewModel.searchIndex()
                }
                if (searchResults.containsKey(selectedDataSetName)) {
                    searchResults[selectedDataSetName]
                        ?.let { selectedDatasetSearchResults[selectedDataSetName] = it }
                }
                refreshSearchResults()
            }
        }
    }

    /**
     * Looks the spinner up in the activity by id, not through binding.
     */
    private fun updateDropDownAdapter(items: ArrayList<String>) {
        /* Updating search database dropdown list */
        val spinner = requireActivity().findViewById<AppCompatSpinner>(
            R.id.search_result_spinner
        )
        val databaseList = ArrayList(items)
        // Only the displayed copy is relabelled to Available Databases; items keeps All Databases,
        // and that is the name selection uses.
        val allDatabasesIndex = databaseList.indexOf("All Databases")
        if (allDatabasesIndex != -1) {
            databaseList[allDatabasesIndex] = "Available Databases"
        }
        val databasesAdapter = SearchResultsSpinnerAdapter(
            requireContext(),
            databaseList
        )
        spinner.adapter = databasesAdapter
        // The drop-down list is as wide as the screen in pixels.
        spinner.dropDownWidth = resources.displayMetrics.widthPixels
    }

    /**
     * History is pushed into the results list only while shouldPerformOnline is false; otherwise
     * the emission is ignored.
     */
    private fun showSearchHistoryList() {
        viewModel.searchHistoryItems.observe(viewLifecycleOwner) { result ->
            if (!LexiApplication.shouldPerformOnline()) {
                searchResultsRv.show()
                mSearchResultsAdapter.refreshData(result)
                if (result.isNotEmpty()) {
                    // The IBN row is hidden only when there is history to show.
                    showIbnLayout(false)
                }
            }
        }
        // Triggers loading of history, which then arrives through the observer registered above.
        viewModel.setupSearchHistory()
    }

    /**
     * Routes a tapped result: online it goes to the on-demand monograph, offline to the Couchbase
     * or updatable-database screen.
     */
    private fun getOnSearchResultItemClickListener() = object : OnItemClickListener<SearchResult> {
        override fun onItemClick(item: SearchResult) {
            val currentTime = System.nanoTime()
            val isOnline = LexiApplication.isOnline()
            when {
                isOnline -> handleClickOnOnDemandItem(item)
                item.isCouchbaseItem -> handleClickOnCouchbaseItem(item)
                else -> handleClickOnUpdatableDbItem(item)
            }
            // Elapsed time is sent only when online, in milliseconds: 2,500,000 ns becomes "2.5".
            // Offline sends null.
            logSearchCompleteUsage(item, if (isOnline) ((System.nanoTime() - currentTime) / 1_000_000.0).toString() else null)
        }
    }

    private fun logSearchCompleteUsage(item: SearchResult, executionTime: String?) {
        val searchParams = viewModel.searchQuery.value.orEmpty()
        // A missing or empty dataset id is logged as "0".
        val searchDatasetId = if (item.searchDatasetId.isNullOrEmpty().not()) item.searchDatasetId else "0"
        val selectedDataSetName = viewModel.selectedDataSetName.value
        // No selected dataset, or the library entry, logs a library search; any other dataset logs
        // a database search. The two calls take book code and title in different argument
        // positions.
        val usage = if (selectedDataSetName == null ||
            requireContext().resources.getString(R.string.search_result_library) == selectedDataSetName) {
            LexiUsageEvents.searchLibrary(
                searchParams,
                mSearchResultsAdapter.itemCount,
                item.searchTitle,
                item.searchBookId.toString(),
                searchDatasetId,
                item.searchBookCode,
                executionTime
            )
        } else {
            LexiUsageEvents.searchDatabase(
                searchParams,
                mSearchResultsAdapter.itemCount,
                item.searchBookCode,
                searchDatasetId,
                item.searchTitle,
                item.searchBookId.toString(),
                executionTime
            )
        }

        // Logged only if the event factory returned a value.
        usage?.let {
            (requireActivity().application as LexiApplication).lexiUsageManager.logUsage(it)
        }
    }

    private fun getOnSearchHistoryItemClickListener() = object : OnItemClickListener<LibraryDocument> {
        override fun onItemClick(item: LibraryDocument) {
            (requireActivity() as SearchResultsActivity).handleHistoryClick(item)
        }
    }

    private fun handleClickOnCouchbaseItem(searchResult: SearchResult) {
        // Items with grouped results open the multi-index screen with the group as JSON. Items
        // without them open a monograph, and any exception while starting it is swallowed by
        // runCatching.
        searchResult.listOfResults?.let { listCouchbaseMultiObjects ->
            val listLexiMultiIndexItem = ArrayList<LexiMultiIndexItem>()

            listCouchbaseMultiObjects.forEach {
                listLexiMultiIndexItem.add(
                    LexiMultiIndexItem(
                        indexId = it.indexId ?: "",
                        docId = it.searchBookId,
                        title = it.searchTitle.toString(),
                    )
                )
            }
            startActivity(
                IndexItemActivity.getIntent(
                    context = requireActivity(),
                    datasetCode = searchResult.searchBookCode ?: "",
                    datasetName = searchResult.searchBookName ?: "",
                    indexId = searchResult.indexId ?: "",
                    indexName = searchResult.searchIndexType ?: "",
                    indexItemsJson = Gson().toJson(listLexiMultiIndexItem),
                    isMultipleIndexes = true
                )
            )
        } ?: runCatching {
            startActivity(
                MonographActivity.getIntent(
                    context = requireContext(),
                    docId = searchResult.searchBookId.toString(),
                    datasetCode = searchResult.searchBookCode.toString()
                )
            )
        }
    }

    private fun handleClickOnUpdatableDbItem(searchResult: SearchResult) {
        // Opens the document's database by book id and name, then takes the first document of the
        // item's index.
        val db = viewModel.getDocDb(
            searchResult.searchBookId,
            searchResult.searchBookName.orEmpty()
        )
        val id = searchResult.indexId
        // A null index id is treated as 0; a non-numeric id makes parseInt throw
        // NumberFormatException.
        val item =
            SearchItem(Integer.parseInt(id ?: "0"))
        val searchDocuments = item.getIndexDocuments(db)
        // The same timestamp is passed to setSelectedDocument and to the intent, which ties the
        // stored document to the screen being launched.
        val documentId = System.currentTimeMillis()
        ActivityUtils.setSelectedDocument(
            requireActivity(),
            documentId,
            searchDocuments[0]
        )
        startActivity(
            com.torretro.android.core.activity.MonographActivity.intentWithBundle(
                requireActivity(),
                documentId,
                viewModel.searchQuery.value
            )
        )
    }

    private fun handleClickOnOnDemandItem(searchResult: SearchResult) {
        // A non-numeric or missing dataset id falls back to a lookup by dataset code; a missing
        // code gives a null id.
        val datasetId = try {
            searchResult.searchDatasetId?.toInt()
        } catch (e: NumberFormatException) {
            null
        } ?: getIdFromCode(searchResult.searchBookCode)
        startActivity(
            MonographActivity.getIntent(requireActivity(), searchResult.searchBookId.toString(), datasetId)
        )
    }

    private fun getIdFromCode(datasetCode: String?): Int? {
        return datasetCode?.let {
            SharedPreferencesManager.getInstance(requireActivity())
                .getDatasetIdForCode(it)
        }
    }

    private fun navigateToPdfViewer() {
        (requireActivity() as SearchResultsActivity).searchView.visibility = View.GONE
        // The PDF fragment is added on top of the results and put on the back stack, so Back
        // removes it; the search view is hidden first so it does not overlap.
        requireActivity().supportFragmentManager.beginTransaction()
            .add(
                R.id.fragmentContainerSearchResult,
                PdfViewerFragment.newInstance("countryAbbreviations.pdf")
            )
            .addToBackStack(null).commit()
    }
}
