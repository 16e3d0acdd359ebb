/*
 * Draws the offline content settings screen with Jetpack Compose and wires it to an
 * OfflineContentViewModel supplied by Koin. OfflineContentRoute collects the view model's UI state
 * and its one-shot state events, and asks for fresh data each time the screen starts. It then
 * passes that state, together with the view model's obtainEvent callback, down to
 * OfflineContentScreen. The screen and its rows never change state themselves: each click becomes
 * an OfflineContentScreenEvent sent back through the callback, and the new uiState that results
 * decides what is drawn, including whether the auto-update bottom sheet shows. Control leaves
 * these composables in two ways. The databases row starts LibraryActivity directly, and a pending
 * openAutoUpdateInfo state event is routed out through the navigateToOfflineContentScreen lambda.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.library.LibraryActivity
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.utils.compose_utils.EventEffect
import com.torretro.android.core.utils.compose_utils.clickableNoRipple
import com.torretro.android.core.utils.notoSansTypography
import com.torretro.android.core.utils.resolve
import org.koin.androidx.compose.koinViewModel

/**
 * Entry point that joins the view model to the stateless screen. The caller supplies
 * navigateToOfflineContentScreen, which runs when the view model raises openAutoUpdateInfo.
 */
@Composable
fun OfflineContentRoute(
    navigateToOfflineContentScreen: () -> Unit
) {
    val offlineContentViewModel = koinViewModel<OfflineContentViewModel>()
    val uiState by offlineContentViewModel.uiState.collectAsState()
    // Bound method references keep the same view model instance, so child composables can send
    // events without holding the view model itself.
    val obtainEvent = offlineContentViewModel::obtainEvent
    // State events are collected apart from uiState, and each one is reported back through
    // obtainStateEventConsumed once it has been handled.
    val offlineContentScreenStateEvent by offlineContentViewModel.stateEvent.collectAsState()
    val obtainStateEventConsumed = offlineContentViewModel::obtainStateEventConsumed

    // This runs on every ON_START, not only on the first composition. Returning from
    // LibraryActivity or from the background therefore asks for the row data again.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        obtainEvent(OfflineContentScreenEvent.RefreshData)
    }

    // The trailing block navigates. onConsumed then tells the view model that the
    // OpenAutoUpdateInfo event was handled, so the event can be cleared.
    offlineContentScreenStateEvent.openAutoUpdateInfo.EventEffect(
        onConsumed = {
            obtainStateEventConsumed(OfflineContentStateEventConsumed.OpenAutoUpdateInfo)
        }
    ) {
        navigateToOfflineContentScreen()
    }

    // Applies Noto Sans typography. ConnectivityRequiredForUpdatesWarning reads
    // MaterialTheme.typography.bodyMedium, so it picks up this font.
    MaterialTheme(typography = notoSansTypography()) {
        OfflineContentScreen(
            uiState = uiState,
            obtainEvent = obtainEvent
        )
    }
}

/**
 * Stateless: it draws only from uiState and reports every interaction through obtainEvent, so it
 * can be driven by any state value.
 */
@Composable
fun OfflineContentScreen(
    uiState: OfflineContentScreenUIState,
    obtainEvent: (OfflineContentScreenEvent) -> Unit
) {
    val scrollState = rememberScrollState()
    // The sheet is composed next to the column, not inside it. It is present only while
    // autoUpdateDialogState is true and leaves composition once an event sets it back to false.
    if (uiState.autoUpdateDialogState)
        AutoUpdateChooserBottomSheet(
            uiState = uiState,
            obtainEvent = obtainEvent
        )
    // The whole screen scrolls as one column, so the auto-update row stays reachable on short
    // displays.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.light_gray_background))
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.offline_content),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp)
                .testTag("offlineContentTitle"),
            color = colorResource(id = R.color.black_text),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        HorizontalDivider(color = colorResource(R.color.divider_gray))
        // The warning shows only for IS_VISIBLE; every other NetworkSensitiveUIState value hides
        // it.
        if (uiState.connectivityState == NetworkSensitiveUIState.IS_VISIBLE) {
            ConnectivityRequiredForUpdatesWarning()
        }
        Text(
            text = stringResource(id = R.string.select_the_database_s_you_want_available_offline),
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = colorResource(id = R.color.black_text),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        HorizontalDivider(color = colorResource(R.color.divider_gray))
        // Both interactive rows get the same uiState and callback as the screen, so all events
        // still reach the one view model.
        OfflineDatabasesRow(
            uiState = uiState,
            obtainEvent = obtainEvent
        )
        HorizontalDivider(color = colorResource(R.color.divider_gray))

        // A fixed 56 dp box with BottomStart alignment puts the section label just above the
        // divider and leaves the extra height as a gap above it.
        Box(
            modifier = Modifier
                .height(56.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.BottomStart
        ) {
            Text(
                text = stringResource(id = R.string.automatically_update_your_offline_content),
                modifier = Modifier
                    .padding(start = 16.dp, bottom = 4.dp)
                    .fillMaxWidth(),
                color = colorResource(id = R.color.black_text),
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
                textAlign = TextAlign.Start
            )
        }
        HorizontalDivider(color = colorResource(R.color.divider_gray))
        AutoUpdatesRow(
            uiState = uiState,
            obtainEvent = obtainEvent
        )
        HorizontalDivider(color = colorResource(R.color.divider_gray))
    }
}

/**
 * Row that opens the database library, with a status line under its title.
 */
@Composable
fun OfflineDatabasesRow(
    uiState: OfflineContentScreenUIState,
    obtainEvent: (OfflineContentScreenEvent) -> Unit
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // The event is sent before the activity starts. The view model therefore hears of
                // the click even though the navigation itself is done here with an explicit
                // Intent.
                obtainEvent(OfflineContentScreenEvent.OfflineDatabasesClicked)
                context.startActivity(Intent(context, LibraryActivity::class.java))
            }
            .background(colorResource(R.color.screen_header_background))
            .padding(16.dp, 12.dp, 16.dp, 12.dp)
            .testTag("offlineDatabases"),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(
                text = stringResource(id = R.string.offline_content),
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium
            )

            // A null status means the data has not arrived, so a 12 dp spinner stands in. Once a
            // string is set, the text replaces the spinner on the next recomposition.
            if (uiState.offlineDatasetsStatus == null) {
                CircularProgressIndicator(
                    modifier = Modifier.size(12.dp),
                    color = colorResource(R.color.colorPrimary),
                    strokeWidth = 0.5.dp
                )
            } else {
                Text(
                    text = uiState.offlineDatasetsStatus,
                    color = colorResource(id = R.color.description_color),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = "Arrow",
            modifier = Modifier.size(36.dp),
            tint = colorResource(id = R.color.dark_grey_text)
        )
    }
}

/**
 * Shows the current auto-update choice. The info icon and the value text are separate tap targets
 * that send different events.
 */
@Composable
fun AutoUpdatesRow(
    uiState: OfflineContentScreenUIState,
    obtainEvent: (OfflineContentScreenEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(colorResource(R.color.screen_header_background))
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.auto_updates),
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium
            )
            Icon(
                painter = painterResource(R.drawable.ic_icons_alerts_info),
                contentDescription = "Info",
                modifier = Modifier
                    .size(18.dp)
                    .clickableNoRipple {
                        // The icon only sends AutoUpdateInfoClicked; any navigation comes back
                        // through the route's handling of the openAutoUpdateInfo state event.
                        obtainEvent(OfflineContentScreenEvent.AutoUpdateInfoClicked)
                    },
                tint = colorResource(R.color.colorPrimary)
            )
        }
        // selectedAutoUpdateValue needs the Android context to become display text, which is why
        // LocalContext is read above.
        Text(
            modifier = Modifier
                .clickableNoRipple {
                    // Tapping the shown value asks the view model to open the chooser, which this
                    // screen sees through autoUpdateDialogState.
                    obtainEvent(OfflineContentScreenEvent.ShowAutoUpdateDialog)
                },
            text = uiState.selectedAutoUpdateValue.resolve(context),
            color = colorResource(R.color.colorPrimary),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * A sheet with a transparent container, square outer shape and no drag handle, so only the two
 * rounded cards inside it are visible.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AutoUpdateChooserBottomSheet(
    uiState: OfflineContentScreenUIState,
    obtainEvent: (OfflineContentScreenEvent) -> Unit
) {
    val context = LocalContext.current
    // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
    // stopping at a half-expanded state.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val containerColor = Color.Transparent
    val shape = RoundedCornerShape(0.dp)

    // Swiping the sheet away or tapping outside it sends HideAutoUpdateDialog, the same event the
    // Cancel card sends, so both ways out report one event.
    ModalBottomSheet(
        onDismissRequest = { obtainEvent(OfflineContentScreenEvent.HideAutoUpdateDialog) },
        sheetState = bottomSheetState,
        shape = shape,
        containerColor = containerColor,
        dragHandle = null
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = colorResource(R.color.screen_header_background),
                        shape = RoundedCornerShape(12.dp)
                    )
            ) {
                Text(
                    text = stringResource(R.string.auto_update_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    color = colorResource(R.color.warm_grey),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                HorizontalDivider(color = colorResource(R.color.divider_gray))
                Text(
                    text = stringResource(R.string.auto_update_wifi_data),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // obtainEvent is called synchronously in this order, so the selection
                            // reaches the view model before the save request. Swapping the two
                            // calls would send the save request first.
                            obtainEvent(OfflineContentScreenEvent.WifiAndDataSelected)
                            obtainEvent(OfflineContentScreenEvent.SaveAutoUpdateState)
                        }
                        .padding(vertical = 16.dp),
                    color = colorResource(R.color.colorPrimary),
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center
                )
                HorizontalDivider(color = colorResource(R.color.divider_gray))
                Text(
                    text = stringResource(R.string.auto_update_wifi),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Same two-step pattern as the option above, with WifiOnlySelected as
                            // the selection.
                            obtainEvent(OfflineContentScreenEvent.WifiOnlySelected)
                            obtainEvent(OfflineContentScreenEvent.SaveAutoUpdateState)
                        }
                        .padding(vertical = 16.dp),
                    color = colorResource(R.color.colorPrimary),
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.height(12.dp))
            // Cancel sits in its own card below a 12 dp gap. It sends only the hide event, so the
            // selection is left unchanged.
            Text(
                text = stringResource(R.string.cancel_button_text),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = colorResource(R.color.screen_header_background),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .clickable {
                        obtainEvent(OfflineContentScreenEvent.HideAutoUpdateDialog)
                    }
                    .padding(vertical = 16.dp),
                color = colorResource(R.color.colorPrimary),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Fixed warning with no parameters; the caller decides whether to show it, based on the
 * connectivity state.
 */
@Composable
fun ConnectivityRequiredForUpdatesWarning() {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.light_gray_background))
            .padding(horizontal = 24.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start

    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(id = R.drawable.filled_warning),
                contentDescription = "Warning",
                tint = colorResource(R.color.yellow)
            )
            Text(
                text = stringResource(R.string.no_connectivity_detected),
                modifier = Modifier.padding(start = 12.dp),
                color = colorResource(R.color.black_text),
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
        Text(
            text = stringResource(R.string.offline_viewing_restricted),
            modifier = Modifier.padding(top = 16.dp),
            color = colorResource(R.color.black_text),
            fontSize = 14.sp
        )
    }
}

private fun openNetworkSettings(context: Context) {
    val intent = Intent(
        Intent.ACTION_MAIN
    ).apply {
        setClassName(
            "com.android.phone",
            "com.android.phone.NetworkSetting"
        )
    }
    context.startActivity(intent)
}

@Preview(showBackground = true)
@Composable
private fun OfflineContentPreview() {
    MaterialTheme {
    }
}
