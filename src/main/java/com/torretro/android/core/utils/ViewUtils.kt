/*
 * Extension helpers for Android views and RecyclerView, plus one Compose bullet list. The
 * throttled click listener disables the view while its listener runs and re-enables it after a
 * delay. toggleEnable pairs the enabled flag with opacity. No helper shares state with another.
 */
package com.torretro.android.core.utils

import android.os.Handler
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/// View Visibility Extensions
fun View.hide() {
    this.visibility = View.GONE
}
fun View.show() {
    this.visibility = View.VISIBLE
}
fun View.makeInvisible() {
    this.visibility = View.INVISIBLE
}
fun View.toggleVisibility(shouldBeVisible: Boolean) {
    this.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
}
fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

// Extensions for Click Listenr (Throttled)
fun View.setOnThrottleClickListener(throttle: Long = 500L, clickListener: () -> Unit) {
    // Only this weak reference reaches the delayed task, so it does not keep the view alive, and a
    // collected view is skipped.
    val viewRef: WeakReference<View> = WeakReference(this)
    this.setOnClickListener {
        // Taps are ignored until the posted task runs; with the default of 500, that is the next
        // half second.
        this.isEnabled = false
        clickListener()
        Handler().postDelayed({
            viewRef.get()?.isEnabled = true
        }, throttle)
    }
}

// Extentions for RecyclerView
fun RecyclerView.addDivider(resId: Int) {
    val mDividerItemDecoration = DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL)
    // If this lookup returns null, the decoration keeps its default drawable and is still added.
    val drawable = ContextCompat.getDrawable(this.context, resId)
    if (drawable != null) {
        mDividerItemDecoration.setDrawable(drawable)
    }
    this.addItemDecoration(mDividerItemDecoration)
}

// Extensions for button enable/disable
fun View.toggleEnable(enable: Boolean) {
    this.isEnabled = enable
    // Half opacity marks the disabled state visibly, and enabling restores full opacity.
    if (enable) {
        this.alpha = 1f
    } else {
        this.alpha = 0.5f
    }
}

@Composable
fun IndentedBulletPointsList(items: List<String>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The weighted text fills the width left beside the bullet, so long items wrap beside it,
        // not under it.
        items.forEach { item ->
            Row(
                modifier = Modifier.padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Bullet Point
                Text(
                    text = "•",
                    modifier = Modifier.padding(end = 8.dp)
                )
                // Item Text
                Text(
                    text = item,
                    modifier = Modifier.weight(1f),
                    fontSize = 14.sp
                )
            }
        }
    }
}
