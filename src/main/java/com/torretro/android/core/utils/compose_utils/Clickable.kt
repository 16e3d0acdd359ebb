/*
 * Adds a Modifier extension that makes an element respond to clicks while drawing no press
 * indication, such as a ripple.
 */
package com.torretro.android.core.utils.compose_utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

fun Modifier.clickableNoRipple(
    onClick: () -> Unit
): Modifier = composed {
    // Calling remember requires a composition, which composed supplies, and it keeps one
    // interaction source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    this.clickable(
        interactionSource = interactionSource,
        onClick = onClick,
        indication = null
    )
}
