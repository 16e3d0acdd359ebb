/*
 * Draws the brand logos for the home and contact-us screens inside a Compose column, centred
 * horizontally. The Lexi variants paint a drawable, while the QNF variants inflate an XML layout
 * through AndroidView using one shared private builder. Only the home variants attach a long-press
 * handler, and it routes to devMenuOnLongPress. That function checks the server-info manager
 * before it opens app settings.
 */
package com.torretro.android.core.activity.v2

import android.content.Context
import android.view.LayoutInflater
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.torretro.android.core.NavUtilFlavored
import com.torretro.android.core.R
import com.torretro.android.core.service.edge.ServerInfoDataManager

@Composable
fun ColumnScope.HomeLexiLogo(context: Context) {
    Image(
        painter = painterResource(id = R.drawable.lexi_light_logo),
        contentDescription = null,
        modifier = Modifier
            .padding(
                start = 46.dp,
                end = 46.dp,
                top = 25.dp
            )
            .fillMaxWidth()
            .align(Alignment.CenterHorizontally)
            .pointerInput(Unit) {
                detectTapGestures(
                    onLongPress = {
                        devMenuOnLongPress(context)
                    }
                )
            }
            .testTag("lexiLogoNew"),
    )
}

@Composable
fun ColumnScope.ContactUsLexiLogo() {
    // Unlike the home logo, this one has no long-press handler and a fixed 70dp height.
    Image(
        painter = painterResource(id = R.drawable.wklogo),
        contentDescription = null,
        modifier = Modifier
            .padding(
                top = 35.dp
            )
            .fillMaxWidth()
            .height(70.dp)
            .align(Alignment.CenterHorizontally)
            .testTag("companyLogo"),
    )
}

@Composable
fun ColumnScope.HomeQNFLogo(context: Context) {
    _QNFLogo(context, true)
}

@Composable
fun ColumnScope.ContactUsQNFLogo(context: Context) {
    _QNFLogo(context, false)
}

@Composable
private fun ColumnScope._QNFLogo(context: Context, addLongPressHandler: Boolean) {
    // Padding comes before fillMaxWidth, so the view fills the width left inside the 46dp side
    // insets.
    var modifier = Modifier
        .padding(
            start = 46.dp,
            end = 46.dp,
            top = 0.dp
        )
        .fillMaxWidth()
        .align(Alignment.CenterHorizontally)

    if (addLongPressHandler) {
        modifier = modifier.pointerInput(Unit) {
            detectTapGestures(
                onLongPress = {
                    devMenuOnLongPress(context)
                }
            )
        }
    }

    modifier = modifier.testTag("lexiLogoQnf")
    // The factory runs only when the view is first created; inflating with a null parent drops the
    // layout root's own layout params, so the modifier decides its size.
    AndroidView(
        factory = {
            LayoutInflater.from(context).inflate(R.layout.logo_home_qnf, null)
        },
        modifier = modifier
    )
}


// Opens the app settings in developer mode when the developer menu is enabled.
private fun devMenuOnLongPress(context: Context) {
    val mgr = ServerInfoDataManager.getInstance(context)
    // When the flag is off, a long press does nothing.
    if (mgr.isDeveloperMenuEnabled()) {
        // The cast throws ClassCastException if the context handed to the logo is not a
        // MainActivity.
        NavUtilFlavored.launchAppSettings(
            context as MainActivity, true
        )
    }
}
