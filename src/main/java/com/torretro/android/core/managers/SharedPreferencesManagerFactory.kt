package com.torretro.android.core.managers

import android.content.Context

/**
 * Factory giving the shared SharedPreferencesManager, usable wherever a (Context) ->
 * SharedPreferencesManager is expected.
 */
internal object SharedPreferencesManagerFactory : (Context) -> SharedPreferencesManager {
    override fun invoke(context: Context) = SharedPreferencesManager.getInstance(context)
}
