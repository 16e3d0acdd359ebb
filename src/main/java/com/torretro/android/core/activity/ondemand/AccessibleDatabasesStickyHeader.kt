/*
 * Draws a full-width heading bar for the databases list, using the background and text colors
 * supplied at construction.
 */
package com.torretro.android.core.activity.ondemand

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of the Databases list's sticky header, invoked from the list's stickyHeader content.
 * The scope is unused.
 */
internal class AccessibleDatabasesStickyHeader(
    private val headerBackground: Color,
    private val textColor: Color,
) {
    /**
     * It is composable, so it can only be called during composition, here from the list's header
     * slot.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The Surface fills the width with the header color and casts a 4 dp shadow, so the header
        // stands apart from rows passing beneath it.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = headerBackground,
            shadowElevation = 4.dp,
        ) {
            // The label is a fixed string, and the 16 dp padding around the 16 sp bold text sets
            // the bar's height.
            Text(
                text = "Databases",
                modifier = Modifier.padding(16.dp),
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
