/*
 * Renders a modal dialog with an optional title, an optional message and a button row that always
 * holds OK and, when the caller asks for it, Cancel. The caller controls whether it is shown: the
 * dialog stays on screen as long as the caller keeps composing it, and no button hides it, so each
 * callback must change the caller's state to close it. The whole body scrolls vertically when it
 * is taller than the window. Fixed test tags on the title, message and buttons let UI tests find
 * each part.
 */
package com.torretro.android.core.utils.compose_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.torretro.android.core.R

/**
 * An empty title or message leaves that text out entirely rather than drawing a blank line; the
 * default empty testTag still tags the outer column, just with an empty tag.
 */
@Composable
fun LexiBasicDialog(
    title: String = "",
    message: String = "",
    testTag: String = "",
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit = {},
    onCancel: (() -> Unit)? = null,
) {
    // Compose calls onDismissRequest on a back press or a tap outside the dialog; with the default
    // no-op, the dialog stays open in both cases.
    Dialog(onDismissRequest = onDismissRequest) {
        // Scrolling is applied to the whole column, so the button row scrolls with the text.
        // Background comes before padding, so the 16dp top gap is also filled with the contrast
        // color.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .background(colorResource(R.color.contrast_background))
                .padding(top = 16.dp)
                .testTag(testTag),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (title.isNotEmpty()) {
                Text(
                    text = title,
                    color = colorResource(R.color.black_text),
                    style = MaterialTheme.typography.headlineSmall.copy(fontSize = 20.sp),
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp)
                        .testTag("baseDialogTitle")
                )
            }
            // When a title is present, its 12dp bottom padding separates it from the message; the
            // message's 24dp bottom padding separates it from the button row.
            if (message.isNotEmpty()) {
                Text(
                    text = message,
                    color = colorResource(R.color.black_text),
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 16.sp),
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 24.dp)
                        .testTag("baseDialogMessage")
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(R.color.search_bar_background))
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weighted spacer takes all leftover width, pushing the buttons to the right
                // edge even though the row's arrangement is Start; Cancel then sits to the left of
                // OK.
                Spacer(modifier = Modifier.weight(1f))
                // A Cancel button is shown only for callers that pass onCancel; like OK, it does
                // not close the dialog by itself.
                if (onCancel != null) {
                    TextButton(
                        onClick = onCancel,
                        modifier = Modifier.testTag("baseDialogCancelButton")
                    ) {
                        Text(
                            text = stringResource(R.string.cancel_button_text),
                            color = colorResource(R.color.black_text),
                            style = MaterialTheme.typography.labelLarge.copy(
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium
                            ),
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    }
                    // The 8dp gap exists only alongside Cancel, so a lone OK button has no extra
                    // space before it.
                    Spacer(modifier = Modifier.width(8.dp))
                }
                // OK is always shown and calls onConfirm. Its fill is drawn by a background
                // modifier rather than the button's colors, so it covers the button's whole
                // bounds.
                TextButton(
                    onClick = onConfirm,
                    modifier = Modifier
                        .background(Color(0xFF007AC3), RoundedCornerShape(1.dp))
                        .testTag("baseDialogOkButton")
                ) {
                    Text(
                        text = "OK",
                        color = Color.White,
                        style = MaterialTheme.typography.labelLarge.copy(
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        ),
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
            }
        }
    }
}
