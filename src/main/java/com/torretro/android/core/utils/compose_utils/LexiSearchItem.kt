/*
 * Builds one tappable row for a search list: the title text on the left and a right-pointing arrow
 * icon on the right. The row fills the width, has a contrast background and 16dp padding on every
 * side, and calls onClick when tapped, without any visual press feedback. The title is also
 * written into a test tag, so UI tests can find a row by its text.
 */
package com.torretro.android.core.utils.compose_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torretro.android.core.R

@Composable
fun LexiSearchItem(title: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.contrast_background))
            .testTag("IndexName$title")
            .padding(horizontal = 16.dp, vertical = 16.dp)
            .composed {
                // remember needs a composition, which composed provides, so one interaction source
                // survives recompositions of this row.
                val interactionSource = remember { MutableInteractionSource() }
                // Passing indication as null turns off the ripple, so a tap only runs onClick.
                clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {
                    onClick()
                }
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The text box takes 90% of the row's width; the rest is left for the arrow, which
        // SpaceBetween pushes to the far edge.
        Box(
            modifier = Modifier.fillMaxWidth(.9f),
            contentAlignment = Alignment.TopStart
        ) {
            BasicText(
                text = title,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal
                )
            )
        }
        // A null contentDescription makes screen readers skip the arrow.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = colorResource(id = R.color.black_text)
        )
    }
}
