/*
 * Compose building blocks for an index search screen: a full-screen spinner centred on the
 * contrast background, and a 58dp search bar whose fill fades from a faint shadow colour at the
 * top and bottom edges to transparent in the middle. The bar passes the caller's query into
 * BaseSearchInput and reports edits through onChangeQuery. The caller keeps the query state.
 * InputDecoration draws the placeholder only while that query is empty.
 */
package com.torretro.android.core.activity.ondemand.indexes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.torretro.android.core.R
import com.torretro.android.core.utils.compose_utils.BaseSearchInput

@Composable
fun IndexProgressIndicator() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = colorResource(id = R.color.contrast_background))
    ) {
        // The test tag "indexesLoader" lets UI tests find the spinner, and the transparent
        // background lets the outer box's colour show behind it.
        CircularProgressIndicator(
            modifier = Modifier
                .padding(16.dp)
                .background(Color.Transparent)
                .align(Alignment.Center)
                .testTag("indexesLoader"),
            color = Color.Gray,
            strokeWidth = 1.dp
        )
    }
}

/**
 * The bar keeps no query state of its own; it shows whatever query it is given, so the caller must
 * store each value from onChangeQuery and recompose with it.
 */
@Composable
fun SearchBoxWithInnerShadow(
    query: String,
    placeholder: String,
    onChangeQuery: (String) -> Unit
) {
    //box that will hold inner shadow search bar
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
            .background(color = colorResource(id = R.color.contrast_background))
    ) {
        //box that will have a background of shadow
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            colorResource(id = R.color.shadow_color).copy(alpha = 0.2f),
                            Color.Transparent,
                            colorResource(id = R.color.shadow_color).copy(alpha = 0.2f)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            //finally actually current base search input
            BaseSearchInput(
                value = query,
                onValueChanged = { updatedValue ->
                    onChangeQuery(updatedValue)
                },
                decorationBox = { innerTextField ->
                    InputDecoration(
                        query = query,
                        placeholder = placeholder,
                        innerTextField = innerTextField
                    )
                },
            )
        }
    }
}

@Composable
fun InputDecoration(
    query: String,
    placeholder: String,
    innerTextField: @Composable () -> Unit
) {
    // The placeholder stays on one ellipsized line, so a long hint is cut off rather than wrapping
    // inside the 58dp bar.
    if (query.isEmpty()) {
        Text(
            text = placeholder,
            color = colorResource(id = R.color.warm_grey),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
    // The text field is composed whether or not the placeholder shows, so the editable field stays
    // in the composition even when the query is empty.
    innerTextField()
}
