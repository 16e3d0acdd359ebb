/*
 * Acts as a Compose disposable effect's cleanup result, removing the given listener from the
 * activity's shared preferences.
 */
package com.torretro.android.core.activity.ondemand

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

internal class SharedPrefsListenerDisposable(
    private val activity: DatabasesActivity,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        // The preferences are fetched with get() only at disposal, and if that returns null,
        // nothing is unregistered.
        activity.sharedPrefs.get()?.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
