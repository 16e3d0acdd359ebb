/*
 * Adapts an event sink into a no-argument callback that sends AutoUpdateInfoClicked each time it
 * runs.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

internal class AutoUpdateInfoClickListener(
    private val obtainEvent: (
        @JvmSuppressWildcards OfflineContentScreenEvent
    ) -> Unit
) : Function0<Unit> {
    override fun invoke() =
        obtainEvent(OfflineContentScreenEvent.AutoUpdateInfoClicked)
}
