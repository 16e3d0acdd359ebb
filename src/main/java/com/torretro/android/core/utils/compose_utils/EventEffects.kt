package com.torretro.android.core.utils.compose_utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState

/**
 * Runs action once each time this event becomes triggered, then calls onConsumed so the owner can
 * set it back to consumed. A consumed event does nothing. action and onConsumed run in the
 * composition's coroutine scope, on the main thread.
 */
@Composable
fun StateEvent.EventEffect(onConsumed: () -> Unit, action: suspend () -> Unit) {
    val currentOnConsumed = rememberUpdatedState(onConsumed)
    val currentAction = rememberUpdatedState(action)
    LaunchedEffect(this) {
        if (this@EventEffect is StateEvent.Triggered) {
            currentAction.value()
            currentOnConsumed.value()
        }
    }
}
