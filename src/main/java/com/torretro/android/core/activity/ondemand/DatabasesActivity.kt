/*
 * Shows the list of databases the user can open and leads from it into index search, all inside
 * one Compose navigation host. onCreate builds a NavHost whose start route is chosen from intent
 * extras written by the companion getIntent builders, and onNewIntent pops back to that start
 * route. DatabasesScreen loads the list through the lazily created view model and reloads it when
 * the offline preference or network connectivity changes. It then shows a loader, an empty message
 * with a dismissible download dialog, or the list. The navController field is filled in during
 * composition and read later by onNewIntent.
 */
package com.torretro.android.core.activity.ondemand

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.BaseNavigationActivity
import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryViewModel
import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryViewModelFactory
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.compose_utils.LexiBasicDialog
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import org.koin.android.ext.android.inject

class DatabasesActivity : BaseNavigationActivity() {

    /**
     * Stays null until setContent first composes, so onNewIntent uses safe calls and does nothing
     * for an intent that arrives before then.
     */
    internal var navController: NavHostController? = null
    private val libraryViewModelFactory: NewLibraryViewModelFactory by inject()
    internal val sharedPrefs: SharedPreferencesManager by inject()
    /**
     * The provider is first asked only when DatabasesScreen reads viewModel, after the activity
     * exists; ViewModelProvider then hands back the same instance for this activity's store.
     */
    internal val viewModel: NewLibraryViewModel by lazy {
        ViewModelProvider(
            this,
            libraryViewModelFactory,
        ).get(NewLibraryViewModel::class.java)
    }
    /**
     * A self reference used wherever a Context is needed, such as the preference lookup, the
     * listener disposable and the connectivity collector.
     */
    val context: DatabasesActivity = this

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent return the new extras rather
        // than the launching ones.
        setIntent(intent)

        // Pops every entry above the start destination and keeps the start destination itself,
        // because inclusive is false.
        navController?.graph?.startDestinationId?.let {
            navController?.popBackStack(it, inclusive = false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.default_compose_layout)
        findViewById<ComposeView>(R.id.compose_view).setContent {
            // Kept in the field so onNewIntent can reach it; the !! below holds because it is
            // assigned just before.
            navController = rememberNavController()
            NavHost(
                navController = navController!!,
                startDestination = getStartDestination(
                    intent.getStringExtra(DATASET_CODE),
                    intent.getStringExtra(DATASET_ID),
                    intent.getStringExtra(INDEX_ID),
                    intent.getStringExtra(INDEX_ITEM_TITLE)
                ),
            ) {
                // Each route type gets its own content object, built with this activity so it can
                // reach the shared view model and composables.
                composable<DatabaseRoute.Database> {
                    with(DatabasesScreenRoute(this@DatabasesActivity)) { invoke(it) }
                }
                composable<DatabaseRoute.IndexSearch> {
                    with(IndexSearchRouteContent(this@DatabasesActivity)) { invoke(it) }
                }
            }
        }
    }

    @Composable
    fun ShowDownloadRequiredDialog(onClick: () -> Unit) {
        val message = LocalContext.current.getString(R.string.download_required_to_use_this_feature_without_internet_connection)
        LexiBasicDialog(
            title = "",
            message = message,
            testTag = "downloadRequiredMessage",
            onConfirm = { onClick() }
        )
    }

    /**
     * Picks the first screen from the extras. Worked examples: id "12" with no index gives
     * IndexSearch in mode INDEXES. Code "abc" with index "7" and no title gives INDEX_ITEMS. All
     * three present gives MULTI_DOC_INDEX. Name fields are always left blank here.
     */
    private fun getStartDestination(
        datasetCode: String?,
        datasetId: String?,
        indexId: String?,
        indexItemName: String?
    ): DatabaseRoute {
        // An explicit id wins over a code; with neither, the start is the plain database list.
        val id = datasetId
            ?: getIdFromCode(datasetCode)
            ?: return DatabaseRoute.Database
        // Blank when the caller used the Int id overload, which never writes a code.
        val code = datasetCode ?: ""

        return when {
            // The return inside this branch exits the function directly, with the same effect as
            // the value of the when.
            indexId == null -> {
                return DatabaseRoute.IndexSearch(
                    datasetId = id,
                    datasetCode = code,
                    datasetName = "",
                    indexId = "",
                    indexName = "",
                    indexItemName = "",
                    mode = "INDEXES"
                )
            }

            indexItemName == null -> {
                DatabaseRoute.IndexSearch(
                    datasetId = id,
                    datasetCode = code,
                    datasetName = "",
                    indexId = indexId,
                    indexName = "",
                    indexItemName = "",
                    mode = "INDEX_ITEMS"

                )
            }

            else -> {
                DatabaseRoute.IndexSearch(
                    datasetId = id,
                    datasetCode = code,
                    datasetName = "",
                    indexId = indexId,
                    indexName = "",
                    indexItemName = indexItemName,
                    mode = "MULTI_DOC_INDEX"
                )

            }
        }
    }

    private fun getIdFromCode(datasetCode: String?): String? {
        // The lookup result is turned into a String with toString, which cannot yield null. Any
        // non-null code therefore gives a non-null id, and the Database fallback only happens when
        // both extras are missing.
        return datasetCode?.let { SharedPreferencesManager.getInstance(context).getDatasetIdForCode(it).toString() }
    }

    companion object {
        /**
         * Private keys; callers must go through the getIntent builders so the keys match what
         * onCreate reads.
         */
        private const val DATASET_CODE =
            "DATABASESACTIVITY_EXTRA_DATASET_CODE"
        private const val DATASET_ID =
            "DATABASESACTIVITY_EXTRA_DATASET_ID"
        private const val INDEX_ID =
            "DATABASESACTIVITY_EXTRA_INDEX_ID"
        private const val INDEX_ITEM_TITLE =
            "DATABASESACTVITY_EXTRA_INDEX_ITEM_TITLE"


        /**
         * With no extras, getStartDestination returns the plain database list.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, DatabasesActivity::class.java)
        }

        /**
         * Leaves DATASET_ID unset, so the id is resolved from the code through
         * SharedPreferencesManager.
         */
        fun getIntent(
            context: Context,
            datasetCode: String?,
            indexId: String?,
            indexItemTitle: String?,
        ): Intent {
            return Intent(context, DatabasesActivity::class.java).apply {
                putExtra(DATASET_CODE, datasetCode)
                putExtra(INDEX_ID, indexId)
                putExtra(INDEX_ITEM_TITLE, indexItemTitle)
            }
        }

        fun getIntent(
            context: Context,
            datasetId: Int?,
            indexId: String?,
            indexItemTitle: String?,
        ): Intent {
            return Intent(context, DatabasesActivity::class.java).apply {
                // Stored as text because onCreate reads every extra with getStringExtra; for
                // example 42 becomes "42", and a null id stays absent to that read.
                putExtra(DATASET_ID, datasetId?.toString())
                putExtra(INDEX_ID, indexId)
                putExtra(INDEX_ITEM_TITLE, indexItemTitle)
            }
        }
    }

    @OptIn(FlowPreview::class)
    @Composable
    fun DatabasesScreen(
        navigateToIndexSearch: (String, String, String) -> Unit
    ) {
        // null means not yet loaded and shows the loader; an empty list is a distinct, loaded
        // state.
        val databasesState = remember { mutableStateOf<List<UpdatableDatabase>?>(null) }
        // Starts shown; dismissing sets it false, and it stays hidden for as long as this
        // composition remembers it.
        val showDownloadDialog = remember { mutableStateOf(true) }
        // Seeded from the current preference; the listener below keeps it in step afterward.
        val offlineToggleOn = remember { mutableStateOf(sharedPrefs.isOfflineToggleOn) }
        // Keyed on Unit, so the listener is registered once when the screen enters composition;
        // the returned disposable is what the effect runs when it leaves.
        DisposableEffect(Unit) {
            // Create the listener instance
            val preferenceListener =
                SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
                    val newValue = sharedPrefs.isOfflineToggleOn
                    // The listener fires for a change to any key, so only a real change of the
                    // offline toggle is written into state.
                    if (offlineToggleOn.value != newValue) {
                        offlineToggleOn.value = newValue
                    }
                }

            // Register the listener
            sharedPrefs.get()?.registerOnSharedPreferenceChangeListener(preferenceListener)

            SharedPrefsListenerDisposable(context, preferenceListener)
        }

        // On first composition this effect and the toggle-keyed one both start a load.
        LaunchedEffect(Unit) {
            databasesState.value = viewModel.getAccessibleDatabases()
        }
        // Restarts whenever the toggle value changes, cancelling a load still running from the
        // previous value.
        LaunchedEffect(offlineToggleOn.value) {
            databasesState.value = viewModel.getAccessibleDatabases()
        }

        LaunchedEffect(networkWatcher) {
            // The 500 ms debounce merges rapid connectivity changes into one. Each change reloads
            // the list, which getAccessibleDatabases limits to downloaded datasets when offline.
            networkWatcher.subscribe().debounce(500L)
                .collect(AccessibleDatabasesCollector<Unit>(context, databasesState))
        }

        val accessibleDatabases = databasesState.value
        // Branches on the three states: not loaded, loaded but empty, or loaded with entries.
        if (accessibleDatabases == null) {
            ShowLoader()
        } else if (accessibleDatabases.isEmpty()) {
            // The download dialog appears only when offline and not yet dismissed; the empty
            // message is composed either way.
            if (!LexiApplication.isOnline() && showDownloadDialog.value) {
                ShowDownloadRequiredDialog { showDownloadDialog.value = false }
            }
            NoDatasetsMessage()
        } else {
            DisplayAccessibleDatabases(accessibleDatabases, navigateToIndexSearch)
        }
    }

    @Composable
    fun ShowLoader() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.contrast_background)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Centered in the top padding area, not in the middle of the screen, because the
            // column arranges from the top.
            androidx.compose.material3.CircularProgressIndicator(
                modifier = Modifier
                    .padding(16.dp)
                    .background(Color.Transparent)
                    .align(Alignment.CenterHorizontally),
                color = Color.Gray,
                strokeWidth = 1.dp
            )
        }
    }

    @Composable
    fun NoDatasetsMessage() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.contrast_background)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "No Databases Available",
                Modifier.testTag("noDatabasesFound"),
                colorResource(id = R.color.new_black),
                fontSize = 18.sp
            )
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun DisplayAccessibleDatabases(
        accessibleDatabases: List<UpdatableDatabase>,
        onClick: (String, String, String) -> Unit
    ) {
        val backgroundColor = colorResource(id = R.color.contrast_background)
        val textColor = colorResource(id = R.color.new_black)
        val headerBackground = colorResource(id = R.color.screen_header_background)
        val dividerColor = colorResource(id = R.color.menu_divider_color)
        val iconTint = colorResource(id = R.color.warm_grey)

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .testTag("databaseList")
        ) {
            // The header stays pinned while rows scroll; stickyHeader is the reason for the
            // ExperimentalFoundationApi opt-in.
            stickyHeader {
                AccessibleDatabasesStickyHeader(headerBackground, textColor)(this)
            }
            // Rows are produced by index, so each row content receives the whole list plus its
            // position.
            items(accessibleDatabases.size) { index ->
                DatabaseItemContent(accessibleDatabases, onClick, textColor)(this, index)
            }

        }
    }

    /**
     * Identifies this screen to BaseNavigationActivity as the Databases module.
     */
    override fun currentModule(): Module {
        return Module.Databases
    }

}
