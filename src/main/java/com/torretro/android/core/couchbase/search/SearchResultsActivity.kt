/*
 * An activity that shows a search screen made of a toolbar SearchView, a suggestion list and a
 * SearchResultsFragment in a container. onCreate copies the intent extras into the view model,
 * adds the fragment if it is missing and subscribes the suggestion list to view-model LiveData.
 * The SearchView and its query listener are built later, in onCreateOptionsMenu, so searchView can
 * be used only after the menu exists. When LexiApplication.shouldPerformOnline() is true, typing
 * feeds history and autocomplete suggestions. Otherwise typing runs a live search with a
 * one-second debounce. Tapping a history suggestion opens one of two monograph screens, chosen by
 * historyItemIsCalc.
 */
package com.torretro.android.core.couchbase.search

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider

import com.torretro.android.core.R
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.activity.v2.BaseNavigationActivity
import com.torretro.android.core.couchbase.SearchViewModelFactory
import com.torretro.android.core.dao.CalcDatabase
import com.torretro.android.core.databinding.ActivitySearchResultsBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.fragment.PdfViewerFragment
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LibraryDocument
import com.torretro.android.core.model.autocomplete.AutoCompleteAdapter
import com.torretro.android.core.model.autocomplete.AutoCompleteSuggestionItem
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.ActivityUtils
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.show

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SearchResultsActivity : BaseNavigationActivity() {

    private lateinit var binding: ActivitySearchResultsBinding

    lateinit var viewModel: SearchResultsViewModel
    /**
     * Koin builds the factory with this activity as its parameter; onCreate uses it once to obtain
     * viewModel.
     */
    private val searchViewModelFactory by inject<SearchViewModelFactory> { parametersOf(this) }

    private val sharedPrefs by inject<SharedPreferencesManager>()

    var suggestionsAdapter: AutoCompleteAdapter? = null

    /**
     * Assigned in setSearchView during onCreateOptionsMenu; reading it earlier, for example from
     * onBackPressed or a list click, throws UninitializedPropertyAccessException.
     */
    lateinit var searchView: SearchView

    /**
     * Holds the pending debounced search so that the next keystroke can cancel it.
     */
    var searchJob: Job? = null

    var shouldAutoSearch = true
    lateinit var logo: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must come before getDataFromIntent and initializeAutoComplete, because both use
        // viewModel.
        viewModel = ViewModelProvider(this, searchViewModelFactory)[SearchResultsViewModel::class.java]

        getDataFromIntent()
        // Adds the fragment only when the container does not already hold one, so a fragment
        // restored after recreation is not duplicated.
        navigateToSearchResultsFragment()

        initializeAutoComplete()
    }

    /**
     * Returns one of three values: true opens the statement-based MonographActivity, false opens
     * the couchbase monograph, and null means the file is not found. The first branch applies when
     * the dao is a CalcDatabase or content delivery is off; it then gives true only if
     * lastStatementId is above 0 and content is non-null, so a lastStatementId of 0 gives null.
     */
    private fun historyItemIsCalc(item: LibraryDocument): Boolean? =
        if (item.dao is CalcDatabase || !ServerInfoDataManager.getInstance(this).isContentDeliveryFeatureEnabled()) {
            item.dao.lastStatementId.let {
                if (it != null && it > 0 && item.content != null)
                    true
                else null
            }
        } else false


    fun handleHistoryClick(item: LibraryDocument) {
        val time = System.currentTimeMillis()
        // The same time value goes to setSelectedDocument and to intentWithBundle below, which
        // ties the stored document to the intent.
        ActivityUtils.setSelectedDocument(this, time, item)

        try {
            val intent = when (historyItemIsCalc(item)) {
                true -> MonographActivity.intentWithBundle(this, time, "")
                false -> com.torretro.android.core.couchbase.monograph.MonographActivity.getIntent(
                    this,
                    item.docId.toString(),
                    item.dao.productName
                )
                null -> {
                    DialogUtils.showFileNotFound(this)
                    // Leaves the method without calling startActivity.
                    return
                }
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            DialogUtils.showFileNotFound(this)
        }
    }

    private fun initializeAutoComplete() {
        showHideAutoComplete()
        // Both observers below capture this local list; the history observer replaces it, so later
        // autocomplete results merge with the latest history.
        var adapter = mutableListOf<AutoCompleteSuggestionItem>()

        suggestionsAdapter = AutoCompleteAdapter(this, adapter)
        binding.lvAutoComplete.adapter = suggestionsAdapter

        binding.lvAutoComplete.setOnItemClickListener { _, _, position, _ ->
            val item = suggestionsAdapter?.getItem(position)
            // A history item opens its document; any other item puts its text into the SearchView.
            when (item?.isHistory == true) {
                true -> item?.document?.let { handleHistoryClick(it) }
                else -> {
                    shouldAutoSearch = false
                    // Passing true submits the query, which fires onQueryTextSubmit and so shows
                    // the results and calls search.
                    searchView.setQuery(item?.text ?: "", true)
                    shouldAutoSearch = true
                }
            }
        }


        viewModel.searchHistoryItems.observe(this) {
            // History replaces the suggestions only in online mode.
            if (LexiApplication.shouldPerformOnline()) {
                adapter = it.map { item -> AutoCompleteSuggestionItem(item.name, true, item) }.toMutableList()
                suggestionsAdapter?.reload(adapter)
            }
        }

        viewModel.autoCompleteLiveData.observe(this) { initialItems ->
            val historySuggestionMax = 4
            val totalSuggestions = 10
            // The list is capped at 10 items, with history last. With 6 history items, 4 are kept
            // and 12 suggestions are cut to 6; with 2 history items, 8 suggestions are kept.
            val historySuggestions = adapter.take(historySuggestionMax)
            suggestionsAdapter?.reload(
                initialItems.map { initial ->
                    AutoCompleteSuggestionItem(initial, false)
                }.take(totalSuggestions - historySuggestions.size)
                        + historySuggestions
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // If the PDF viewer is in the container after the change, the SearchView is hidden; post
        // defers this to a later pass of the main thread.
        supportFragmentManager.findFragmentById(R.id.fragmentContainerSearchResult).let {
            if (it is PdfViewerFragment) {
                binding.menuToolbar.root.post {
                    searchView.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search_android_native, menu)
        val search = menu.findItem(R.id.action_search)
        // Must run first, because the next two calls use searchView.
        setSearchView(search)
        searchViewSetOnQueryTextListener()
        setupForDrugId()
        return super.onCreateOptionsMenu(menu)
    }

    private fun navigateToSearchResultsFragment() {
        supportFragmentManager.findFragmentById(R.id.fragmentContainerSearchResult).let { fragment ->
            if (fragment !is SearchResultsFragment)
                supportFragmentManager.beginTransaction().add(R.id.fragmentContainerSearchResult, SearchResultsFragment()).commit()
        }
    }

    private fun getDataFromIntent() {
        if (intent == null) return
        // The extras are read only when a search term is present, and global search defaults to
        // true when its extra is missing.
        if (intent.hasExtra(kSearchTerm)) {
            viewModel.apply {
                updateSearchQuery(intent.getStringExtra(kSearchTerm))
                updateHasMultipleDatasets(intent.getBooleanExtra(kMultipleDatasets, false))
                updateSelectedDatasetName(intent.getStringExtra(kDatasetName))
                setIsGlobalSearch(intent.getBooleanExtra(kIsGlobalSearch, true))
            }
        }
    }

    override fun currentModule(): Module = Module.Separator

    private fun setSearchView(searchItem: MenuItem) {

        searchView = (searchItem.getActionView() as SearchView)

        showLogo(false)

        searchView.apply {
            // Expands the SearchView immediately and hides the logo, so the field is open as soon
            // as the menu appears.
            onActionViewExpanded()  // Set the SearchView to be expanded
            maxWidth = Integer.MAX_VALUE
            setOnSearchClickListener {
                showLogo(false)
            }
            setOnCloseListener {
                showLogo(true)
                // Returning false keeps SearchView's default close handling.
                false
            }
        }
        modifySearchUI(searchView)
    }

    private fun searchViewSetOnQueryTextListener() {
        // Looked up once, inside the fragment's view; it is null if that view is not yet inflated,
        // and the !! calls below would then throw on the first query event.
        val searchResultsContainer =
                (binding.fragmentContainerSearchResult.findViewById(R.id.search_results_container) as LinearLayout?)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchResultsContainer!!.show()
                hideAutoComplete()

                search(query)
                // Returning false lets SearchView continue its default submit handling.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                showHideAutoComplete()
                if (LexiApplication.shouldPerformOnline()) {
                    searchResultsContainer!!.hide()
                    // Below the view model's character limit, search history is shown instead of
                    // suggestions.
                    if ((newText?.length ?: 0) < viewModel.getAutoCompleteCharLimit()) {
                        viewModel.setupSearchHistory()
                    } else
                        viewModel.autoComplete(newText ?: "")
                } else {
                    searchResultsContainer!!.show()
                    // Texts shorter than 2 characters are searched at once, with any pending
                    // search cancelled; search then clears the results.
                    if ((newText?.length ?: 0) < LIVESEARCH_MIN_LENTH) {
                        searchJob?.cancel()
                        search(newText)
                    } else {
                        // The loading flag is set at once, so the UI shows a pending search during
                        // the one-second wait.
                        viewModel.isLoading.postValue(true)
                        // Debounce: only the latest input is searched after the delay
                        searchJob?.cancel()
                        // Each keystroke cancels the previous job, so only the text present 1000
                        // ms after the last change is searched.
                        searchJob = CoroutineScope(Dispatchers.Main).launch {
                            delay(1000L)
                            search(newText)
                        }
                    }
                }
                return false
            }
        })
    }

    private fun showLogo(show: Boolean) {
        // The logo view is taken from the toolbar binding on first use.
        if (!::logo.isInitialized) logo = binding.menuToolbar.menuToolbarLogo
        if (show) logo.visibility = View.VISIBLE
        else logo.visibility = View.GONE
    }

    fun showHideAutoComplete() {
        if (LexiApplication.shouldPerformOnline())
            showAutoComplete()
        else
            hideAutoComplete()
    }

    private fun showAutoComplete() {
        binding.lvAutoComplete.visibility = View.VISIBLE
    }

    fun hideAutoComplete() {
        binding.lvAutoComplete.visibility = View.GONE
    }

    /**
     * The query is stored even when it is null, and null triggers neither call. A one-character
     * query such as "a" clears the results, while "as" runs searchIndex.
     */
    fun search(query: String?) {
        viewModel.updateSearchQuery(query)
        if (query != null) {
            if (query.length < 2)
                viewModel.clearSearch()
            else
                viewModel.searchIndex()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the back navigation, the SearchView's visibility is set to match the fragment now
        // in the container.
        supportFragmentManager.findFragmentById(R.id.fragmentContainerSearchResult).let {
            when (it) {
                is com.torretro.android.core.couchbase.search.SearchResultsFragment -> searchView.visibility = View.VISIBLE
                is com.torretro.android.core.fragment.PdfViewerFragment -> searchView.visibility = View.GONE
            }
        }
    }

    /**
     * Replaces the adapter's contents and redraws the list.
     */
    private fun <T> ArrayAdapter<T>.reload(data: List<T>) {
        this.clear()
        this.addAll(data)
        this.notifyDataSetChanged()
    }

    private fun setupForDrugId() {
        // For intents with multiple datasets and a non-empty term, the term is submitted once the
        // menu exists, which fires onQueryTextSubmit and starts the search.
        if (intent.getBooleanExtra(kMultipleDatasets, false) && !intent.getStringExtra(kSearchTerm).isNullOrEmpty())
            searchView.setQuery(intent.getStringExtra(kSearchTerm), true)
    }

    companion object {
        const val kAvailableDatabases = "Available Databases"
        const val kSelectedDatabases = "Selected Databases"
        const val kAllDatabases = "All Databases"
        /**
         * This key is also the gate that getDataFromIntent checks before reading any other extra.
         */
        const val kSearchTerm = "query"
        const val kDatasetName = "kDatasetName"
        const val kMultipleDatasets = "multipleDatasets"
        const val kIsGlobalSearch = "kGlobalSearch"
        const val kSearchLibrary = "kSearchLibrary"
        const val kOpenSearchInitially = "kOpenSearchInitially"

        /**
         * Matches the 2-character threshold in search, below which results are cleared rather than
         * searched.
         */
        const val LIVESEARCH_MIN_LENTH = 2

        fun createIntentWithBundle(
            context: Context, searchTerm: String,
            datasetName: String?
        ) = Intent(context, SearchResultsActivity::class.java).apply {
            putExtra(kSearchTerm, searchTerm)
            putExtra(kDatasetName, datasetName)
        }

        /**
         * Because kSearchTerm is present, even as an empty string, getDataFromIntent passes an
         * empty query and sets global search to false.
         */
        fun createIntentWithBundle(
           context: Context,
           datasetName: String?
        ) = Intent(context, SearchResultsActivity::class.java).apply {
            putExtra(kSearchTerm, "")
            putExtra(kOpenSearchInitially, true)
            putExtra(kDatasetName, datasetName)
            putExtra(kIsGlobalSearch, false)
        }

        /**
         * kDatasetName is not set here, so getDataFromIntent passes null for the dataset name.
         */
        fun createIntentWithBundle(
            context: Context, searchTerm: String,
            multipleDatasets: Boolean,
        ) = Intent(context, SearchResultsActivity::class.java).apply {
            putExtra(kSearchTerm, searchTerm)
            putExtra(kMultipleDatasets, multipleDatasets)
        }

        /**
         * No kSearchTerm is set, so getDataFromIntent leaves the view model unchanged.
         */
        fun createIntentWithBundle(
            context: Context
        ) = Intent(context, SearchResultsActivity::class.java).apply {
            putExtra(kOpenSearchInitially, true)
        }
    }
}
