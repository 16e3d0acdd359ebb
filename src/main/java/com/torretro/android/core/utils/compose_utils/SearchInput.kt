/*
 * Draws two search bars that share one look: a rounded, gray-bordered, tinted bar with a search
 * icon on the right. BaseSearchInput is an editable field whose text and decoration come from the
 * caller, who also owns its state. BaseSearchRow shows a fixed, one-line title as a tappable bar
 * inside a shaded strip. Neither keeps its own text state, so each depends on the caller's value,
 * callback and onClick.
 */
package com.torretro.android.core.utils.compose_utils

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torretro.android.core.R

/**
 * Holds no text state, so each edit reaches onValueChanged and the field shows the new text only
 * once the caller passes it back as value.
 */
@Composable
fun BaseSearchInput(
    value: String,
    onValueChanged: (String) -> Unit,
    decorationBox: @Composable (innerTextField: @Composable () -> Unit) -> Unit
) {
    // Clip and border use this same shape so the background and outline share the 8dp corners.
    val shape = RoundedCornerShape(size = 8.dp)
    // The first padding acts as a margin outside the border and the second as spacing inside it,
    // so the 42dp height applies to the content area.
    Row(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 8.dp)
            .clip(shape = shape)
            .border(1.dp, Color.Gray, shape)
            .background(colorResource(R.color.search_bar_background))
            .padding(horizontal = 8.dp, vertical = 8.dp)
            .height(42.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The caller's decorationBox must call the inner field lambda it receives, or the editable
        // text is not drawn.
        BasicTextField(
            value = value,
            onValueChange = {
                onValueChanged(it)
            },
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .background(colorResource(R.color.search_bar_background))
                .align(Alignment.CenterVertically)
                .testTag("SubIndexFilterTextField")
                .padding(start = 8.dp)
            ,
            decorationBox = {
                decorationBox(it)
            }
        )
        // Gets whatever width the field's 90% share leaves and is centered on its own, overriding
        // the row's Top alignment.
        Icon(
            painter = painterResource(R.drawable.ic_baseline_search_24),
            contentDescription = "Search",
            modifier = Modifier
                .align(Alignment.CenterVertically),
            tint = colorResource(R.color.black_text)
        )
    }
}

/**
 * Looks like BaseSearchInput but shows title instead of accepting text, and reports taps through
 * onClick.
 */
@Composable
fun BaseSearchRow(
    title: String,
    onClick: () -> Unit = {},
) {
    val shape = RoundedCornerShape(size = 8.dp)
    // Sets the fixed 58dp strip height and base color that the gradient layer below is painted
    // over.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
            .background(colorResource(R.color.contrast_background)),
        contentAlignment = Alignment.TopStart
    ) {
        // matchParentSize sizes this layer to the outer Box without changing that Box's size. The
        // gradient runs shadow at 20% alpha, then transparent, then shadow again, darkening the
        // top and bottom edges.
        Box(
            modifier = Modifier.matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colorResource(R.color.shadow_color).copy(alpha = 0.2f),
                            Color.Transparent,
                            colorResource(R.color.shadow_color).copy(alpha = 0.2f)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            // Passing null indication with a remembered interaction source makes the whole bar
            // tappable with no ripple.
            Row(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 8.dp)
                    .clip(shape = shape)
                    .border(1.dp, Color.Gray, shape)
                    .background(colorResource(R.color.search_bar_background))
                    .padding(horizontal = 8.dp, vertical = 8.dp)
                    .height(42.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null, onClick = { onClick() }
                    )
                    .testTag("IndexSearch"),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A long title is cut to one line and ends in an ellipsis, so the bar keeps its
                // height.
                Text(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .align(Alignment.CenterVertically)
                        .padding(start = 8.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Icon(
                    painter = painterResource(R.drawable.ic_baseline_search_24),
                    contentDescription = "Search",
                    modifier = Modifier
                        .align(Alignment.CenterVertically),
                    tint = colorResource(R.color.black_text)
                )
            }
        }
    }

}
