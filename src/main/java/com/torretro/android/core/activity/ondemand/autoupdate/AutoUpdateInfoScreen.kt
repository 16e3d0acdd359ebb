/*
 * Renders a read-only screen that shows when downloaded content was last updated.
 * AutoUpdateInfoRoute gets AutoUpdateViewModel from Koin, collects its uiState flow, and passes
 * each snapshot to AutoUpdateInfoScreen inside a Noto Sans typography theme. The screen draws a
 * fixed header, then an optional dataset row. Below that it shows either an empty-state message or
 * a lazy list in which AutoUpdateInfoItem draws each module. None of these composables writes back
 * to the view model; they only read the state they are given.
 */
package com.torretro.android.core.activity.ondemand.autoupdate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.androidx.compose.koinViewModel
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.utils.notoSansTypography

@Composable
fun AutoUpdateInfoRoute() {
    val viewModel: AutoUpdateViewModel = koinViewModel<AutoUpdateViewModel>()
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, and the
    // by delegate makes every read of uiState recompose this scope when a new value arrives.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    MaterialTheme(
        typography = notoSansTypography(),
    ) {
        // The screen receives plain state instead of the view model, so it can be composed with a
        // hand-built AutoUpdateScreenUIState.
        AutoUpdateInfoScreen(uiState)
    }

}
@Composable
fun AutoUpdateInfoScreen(uiState: AutoUpdateScreenUIState) {

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.contrast_background)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Text(
            stringResource(R.string.content_update_history),
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(R.color.screen_header_background))
                .padding(horizontal = 16.dp, vertical = 14.dp),
            color = colorResource(R.color.black_text),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // An empty datasetContentUpdateInfo hides both this row and its divider. Otherwise the
        // value is appended straight after the label, so a value X is shown as "Last Updated: X".
        if (uiState.datasetContentUpdateInfo.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(R.color.contrast_background))
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    stringResource(R.string.dataset_content),
                    color = colorResource(R.color.black_text),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    "Last Updated: " + uiState.datasetContentUpdateInfo,
                    color = colorResource(R.color.black_text),
                    fontSize = 14.sp,
                )
            }
            // The 16dp start inset lines the divider up with the row's 16dp horizontal text
            // padding.
            HorizontalDivider(
                modifier = Modifier.padding(start = 16.dp),
                thickness = 0.5.dp,
                color = colorResource(R.color.divider_gray)
            )
        }

        // An empty module list replaces the whole list with one message. fillMaxSize followed by
        // wrapContentSize centers that text in the space left below the header and dataset row.
        if (uiState.modulesList.isEmpty()) {
            Box(
                Modifier
                    .fillMaxSize()
                    .wrapContentSize(Alignment.Center)
                    .padding(horizontal = 16.dp),
            ) {
                Text(
                    stringResource(R.string.no_databases),
                    color = colorResource(R.color.black_text),
                    fontSize = 16.sp,
                )
            }
        } else {
            // The lazy list composes only the rows on screen and fills the height left under the
            // header.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
            ) {
                // No key is given, so each row's identity is its position in modulesList.
                items(uiState.modulesList) {
                    AutoUpdateInfoItem(it)
                    // A divider follows every item, including the last one.
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 16.dp),
                        thickness = 0.5.dp,
                        color = colorResource(R.color.divider_gray)
                    )
                }
            }
        }
    }
}


/**
 * Draws one module as three stacked lines: its name, its last-updated value and its version.
 */
@Composable
fun AutoUpdateInfoItem(item: ModuleDatabaseAdapterItem) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.contrast_background))
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            item.name,
            color = colorResource(R.color.black_text),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
        // A null lastUpdated is replaced with an empty string, so the line reads "Last Updated: "
        // with nothing after it.
        Text(
            "Last Updated: " + (item.updatableDatabase.lastUpdated ?: ""),
            color = colorResource(R.color.black_text),
            fontSize = 14.sp,
        )
        // The version is joined to the label with +, which uses the value's string form whatever
        // its type.
        Text(
            "Version: " + item.updatableDatabase.version,
            color = colorResource(R.color.black_text),
            fontSize = 14.sp,
        )
    }
}
