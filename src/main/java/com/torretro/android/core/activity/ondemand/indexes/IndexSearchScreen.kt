/*
 * Renders the index browsing screen for one dataset: a sticky header holding a mode-dependent
 * title, an optional info icon, a search control and the loading, error or empty messages,
 * followed by a lazy list of index entries. IndexSearchRoute obtains the view model through Koin,
 * collects its UI state with lifecycle awareness and passes that state and an event callback to
 * IndexesScreen. IndexesScreen holds no state of its own and reports user actions only by sending
 * IndexSearchScreenEvent values. Tapping an entry calls one of the two navigation lambdas, starts
 * an activity directly, or asks for the download-required dialog, depending on connectivity and
 * whether the dataset is downloaded. Both dialogs are driven by state flags, so each closes only
 * when its dismiss event changes that state.
 */
package com.torretro.android.core.activity.ondemand.indexes

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.indexItem.IndexItemActivity
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.notoSansTypography
import com.torretro.android.core.utils.resolve
import com.torretro.android.core.utils.compose_utils.BaseSearchRow
import com.torretro.android.core.utils.compose_utils.LexiBasicDialog
import com.torretro.android.core.utils.compose_utils.LexiSearchItem
import com.torretro.android.core.utils.compose_utils.clickableNoRipple
import org.koin.compose.viewmodel.koinViewModel

/**
 * Route and screen composables for displaying index search results.
 *
 * This file contains the entry point composable that connects to the ViewModel,
 * and the main UI composable that displays the index list or progress indicator.
 */

/**
 * Route composable for the Index Search Screen.
 * Manages Koin ViewModel injection, state collection, and event observation.
 */
@Composable
fun IndexSearchRoute(
    navigateToSubIndexSearch: (String, String, String, String, String, String, String) -> Unit,
    navigateToMonograph: (String, String, String, String, String, String) -> Unit
) {
    // Koin managed ViewModel injection
    val viewModel = koinViewModel<IndexSearchViewModel>()
    // Collect UI state from ViewModel
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Memoized event handler
    val obtainEvent = remember(viewModel) { viewModel::obtainEvent }
    // Side effects state
    val composeStateEvent by viewModel.stateEvent.collectAsStateWithLifecycle()
    // Memoized state event consumer
    val obtainStateEventConsumed = remember(viewModel) { viewModel::obtainStateEventConsumed }
    // The theme wraps the whole screen so every Text below inherits notoSansTypography unless it
    // sets its own font values, as the title does.
    MaterialTheme(
        typography = notoSansTypography(),
        content = {
            IndexesScreen(
                uiState,
                obtainEvent,
                navigateToSubIndexSearch,
                navigateToMonograph
            )
        }
    )
}

/**
 * Main UI composable for the Index Search Screen.
 * Displays a sticky header with dataset title and action buttons, plus a lazy list of results.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun IndexesScreen(
    uiState: IndexSearchScreenUIState,
    obtainEvent: (IndexSearchScreenEvent) -> Unit,
    navigateToSubIndexSearch: (String, String, String, String, String, String, String) -> Unit,
    navigateToMonograph: (String, String, String, String, String, String) -> Unit,
) {
    // Context is read here in composition because the click lambdas and the LaunchedEffect below
    // run outside composition, where LocalContext cannot be read.
    val context = LocalContext.current
    val contrastBackground = colorResource(id = R.color.contrast_background)
    val newBlack = colorResource(id = R.color.new_black)
    val screenHeaderBackground = colorResource(id = R.color.screen_header_background)
    // Show database info dialog if visible
    if (uiState.isDatabaseInfoVisible) {
        // The dialog is composed beside the list, not inside it, and stays up while
        // isDatabaseInfoVisible is true; its confirm button sends DatabaseInfoDismissed, the only
        // path shown here that closes it.
        IndexInfoDialog(uiState = uiState, obtainEvent = obtainEvent)
    }
    // Use LazyColumn with sticky header for search box
    // Sticky header contains the dataset title row and the search row
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .background(contrastBackground),
    ) {
        // stickyHeader is why the ExperimentalFoundationApi opt-in is needed; everything in this
        // Column stays pinned at the top while the items scroll beneath, including the loading,
        // error and empty messages.
        stickyHeader {
            Column(modifier = Modifier.background(color = screenHeaderBackground)) {
                // Header row with dynamic title and info button
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .testTag(tag = "IndexSubIndexTitle"),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The title takes at most 90% of the row width, leaving room for the info icon
                    // even with a long three-part title from getTitle.
                    Text(
                        text = getTitle(uiState),
                        modifier = Modifier
                            .fillMaxWidth(.9f)
                            .testTag("indexTitle"),
                        color = newBlack,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    // The weighted Spacer takes whatever width the title leaves, which pushes the
                    // icon to the end of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    // Info button - shows dataset description when clicked
                    if (uiState.datasetDescription.isNotEmpty()) {
                        // The icon is only drawn when a description exists, so the info dialog can
                        // never be opened with an empty message.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_icons_alerts_info),
                            contentDescription = "Info",
                            modifier = Modifier
                                .size(24.dp)
                                .clickableNoRipple { obtainEvent(IndexSearchScreenEvent.DatabaseInfoClicked) }
                                .testTag("databaseInfoIcon"),
                            tint = colorResource(R.color.colorPrimary),
                        )
                    }

                }
                // Show download required dialog if needed
                if (uiState.downloadRequiredVisible) {
                    // Visibility comes from downloadRequiredVisible, which the item clicks below
                    // request with DownloadRequiredDialogShowed when the data is neither reachable
                    // online nor downloaded.
                    ShowDownloadRequiredDialog(obtainEvent)
                }
                // In dataset-index mode, search leaves this screen for the global search activity
                // with the dataset name as the query. Otherwise the box filters in place: each
                // keystroke sends SearchQueryChanged and the box shows uiState.searchQuery back,
                // so the view model owns the text.
                if (uiState.isDatasetIndexActive) {
                    // Base Search
                    BaseSearchRow(
                        title = "Search ${uiState.datasetName}",
                        onClick = { openSearchForDatasetName(context, uiState.datasetName) }
                    )
                } else {
                    // Search Box with inner shadow effect
                    SearchBoxWithInnerShadow(
                        query = uiState.searchQuery,
                        placeholder = stringResource(R.string.search) + " " + uiState.datasetName,
                        onChangeQuery = { obtainEvent(IndexSearchScreenEvent.SearchQueryChanged(it)) }
                    )
                }
                // Content states - progress indicator, error message, or no results
                if (uiState.searchItems == null) {
                    // A null list means loading and is checked first, so the error and empty
                    // messages only appear once a list, possibly empty, has arrived.
                    IndexProgressIndicator()
                } else if (uiState.errorMessage != null) {
                    // The Toast is raised from an effect, once per errorMessage value. ErrorMessageShowed
                    // is sent right after to report that it has been shown.
                    LaunchedEffect(uiState.errorMessage) {
                        // resolve turns the stored message into display text using the context.
                        // The no-results text below is shown together with the Toast, and any
                        // non-empty items still render under the header.
                        Toast.makeText(
                            context,
                            uiState.errorMessage.resolve(context),
                            Toast.LENGTH_SHORT
                        ).show()
                        obtainEvent(IndexSearchScreenEvent.ErrorMessageShowed)
                    }
                    // This text and its test tag match the empty branch, so a test looking for
                    // "noResultsFound" matches both the error and the empty case.
                    Text(
                        text = stringResource(R.string.no_results_found),
                        modifier = Modifier
                            .padding(16.dp)
                            .fillMaxSize()
                            .testTag("noResultsFound")
                    )
                } else if (uiState.searchItems.isEmpty()) {
                    Text(
                        text = stringResource(R.string.no_results_found),
                        modifier = Modifier
                            .padding(16.dp)
                            .fillMaxSize()
                            .testTag("noResultsFound")
                    )
                }
            }
        }
        // Items are only emitted for a non-null, non-empty list; the null and empty cases are
        // already handled inside the header.
        uiState.searchItems?.let { items ->
            if (items.isNotEmpty()) {
                items(items) { item ->
                    LexiSearchItem(
                        title = item.title,
                        onClick = {
                            when (item) {
                                is IndexSearchItemDisplay.IndexDisplay -> {
                                    // An index entry opens the same screen one level deeper in
                                    // INDEX_ITEMS mode, passing the entry's indexId and title,
                                    // with an empty item name. The arguments are positional
                                    // Strings, so their order must match what the navigation
                                    // callback expects.
                                    if (LexiApplication.shouldPerformOnline()) {
                                        navigateToSubIndexSearch(
                                            uiState.datasetId,
                                            uiState.datasetName,
                                            uiState.datasetCode,
                                            item.indexId,
                                            item.title,
                                            "",
                                            "INDEX_ITEMS"
                                        )
                                    } else {
                                        // When offline, the index opens in IndexItemActivity only
                                        // if the dataset is stored locally. Otherwise the
                                        // download-required dialog is requested and no navigation
                                        // happens.
                                        if (uiState.isDatasetDownloaded) {
                                            val indexIntent = IndexItemActivity.getIntent(
                                                context,
                                                uiState.datasetCode,
                                                uiState.datasetName,
                                                item.indexId,
                                                item.title
                                            )
                                            context.startActivity(indexIntent)
                                        } else {
                                            obtainEvent(IndexSearchScreenEvent.DownloadRequiredDialogShowed)
                                        }
                                    }
                                }
                                is IndexSearchItemDisplay.IndexItemDisplay -> {
                                    // This uses isOnline rather than shouldPerformOnline, so an
                                    // item can be opened while online even when the dataset is not
                                    // downloaded.
                                    if (LexiApplication.isOnline() || uiState.isDatasetDownloaded) {
                                        // The selection is reported to the view model before
                                        // either navigation call runs.
                                        obtainEvent(IndexSearchScreenEvent.IndexItemSelected(item))
                                        // Example: docIds ["a","b"] has size 2 and two distinct
                                        // ids, so it opens a SELECTED_DOC_INDEX listing. ["a","a"]
                                        // has one distinct id and ["a"] has size 1, so both open
                                        // the monograph for "a".
                                        if (item.docIds.size > 1 && !isAllSameDocument(item.docIds)) {
                                            navigateToSubIndexSearch(
                                                uiState.datasetId,
                                                uiState.datasetName,
                                                uiState.datasetCode,
                                                "",
                                                uiState.indexName,
                                                item.name,
                                                "SELECTED_DOC_INDEX"
                                            )
                                        } else {
                                            // This argument order differs from the sub-index call
                                            // and starts with the search query. first() requires
                                            // at least one doc id and throws
                                            // NoSuchElementException on an empty list.
                                            navigateToMonograph(
                                                uiState.searchQuery,
                                                uiState.datasetId,
                                                item.docIds.first(),
                                                item.name,
                                                uiState.indexName,
                                                uiState.datasetCode
                                            )
                                        }
                                    } else {
                                        obtainEvent(IndexSearchScreenEvent.DownloadRequiredDialogShowed)
                                    }
                                }
                            }
                        }
                    )
                    // A divider follows every row, including the last one.
                    HorizontalDivider(color = colorResource(R.color.divider_gray))
                }
            }
        }
    }
}

/**
 * Returns the dynamic title based on the current mode and state.
 * Format: "Dataset / Index" or "Dataset / Index / IndexItem"
 */
internal fun getTitle(uiState: IndexSearchScreenUIState): String {
    // Example: mode "SELECTED_DOC_INDEX" with dataset "Drugs", index "Class" and item "X" gives
    // "Drugs / Class / X". Any other mode string, including an empty one, falls back to "Drugs /
    // Indexes".
    return when (uiState.mode) {
        "INDEX_ITEMS" -> "${uiState.datasetName} / ${uiState.indexName}"
        "SELECTED_DOC_INDEX" -> "${uiState.datasetName} / ${uiState.indexName} / ${uiState.indexItemName}"
        "MULTI_DOC_INDEX" -> "${uiState.datasetName} / ${uiState.indexItemName}"
        else -> "${uiState.datasetName} / Indexes"
    }
}

/**
 * Opens the search results activity with the given dataset name as the search query.
 */
internal fun openSearchForDatasetName(context: Context, datasetName: String) {
    // The dataset name is handed to SearchResultsActivity as its query. Search therefore opens a
    // separate activity instead of going through this screen's navigation callbacks.
    context.startActivity(
        SearchResultsActivity.createIntentWithBundle(
            context,
            datasetName
        )
    )
}

/**
 * An empty list gives distinct size 0 and counts as true, but the caller only checks this when
 * size > 1. Example: ["a","b","a"] has 2 distinct ids, so the result is false.
 */
internal fun isAllSameDocument(documentIds: List<String>): Boolean = documentIds.distinct().size <= 1

/**
 * Shows the dataset name as the title and its description as the message. Confirming sends
 * DatabaseInfoDismissed, which the view model must handle to turn isDatabaseInfoVisible off, or
 * the dialog is composed again.
 */
@Composable
fun IndexInfoDialog(
    uiState: IndexSearchScreenUIState,
    obtainEvent: (IndexSearchScreenEvent) -> Unit
) {
    LexiBasicDialog(
        title = uiState.datasetName,
        message = uiState.datasetDescription,
        onConfirm = {
            obtainEvent(IndexSearchScreenEvent.DatabaseInfoDismissed)
        }
    )
}

/**
 * Shows the dialog to inform users that a feature requires internet or download
 */
@Composable
fun ShowDownloadRequiredDialog(
    obtainEvent: (IndexSearchScreenEvent)
    -> Unit
) {
    // Get context directly from LocalContext
    val context = LocalContext.current
    // The message is fetched once per composition from the context captured just above.
    val downloadRequiredMessage = context.getString(
        R.string.download_required_to_use_this_feature_without_internet_connection
    )
    // Confirming sends DownloadRequiredDialogDismissed. The dialog stays composed for as long as
    // the state keeps downloadRequiredVisible true.
    LexiBasicDialog(
        title = "",
        message = downloadRequiredMessage,
        testTag = "downloadRequiredMessage",
        onConfirm = { obtainEvent(IndexSearchScreenEvent.DownloadRequiredDialogDismissed) }
    )
}
