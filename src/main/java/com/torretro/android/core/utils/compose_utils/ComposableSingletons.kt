/*
 * Holds one composable lambda, created once as an object field, that draws a white uppercase text
 * label.
 */
package com.torretro.android.core.utils.compose_utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Holds the composable label content of the dialog's "Ok" text button. */
internal object ComposableSingletons {
    /**
     * The RowScope receiver lets this lambda fill a Material button's content slot. The label
     * style keeps the theme's other labelLarge settings and only sets the font size to 14sp.
     */
    internal val okButtonLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Ok".uppercase(),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelLarge.copy(fontSize = 14.sp)
            )
        }
}
