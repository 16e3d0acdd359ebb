/*
 * Copies preference entries from two older stores into the store held by SharedPreferencesManager,
 * then removes a fixed list of keys from the old stores. migrateIfNeeded runs the
 * default-preferences pass before the pass over the "Lexicomp" file. Because of that order, a key
 * present in both stores ends up with the value from the later pass. Each pass is guarded by its
 * own flag on SharedPreferencesManager and sets that flag when it finishes, so later calls copy
 * nothing.
 */
package com.torretro.android.core.managers

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * This class is responsible for migrate preferences from old storages (default preferences, secure preferences) to the new secure storage (SharePreferencesManager)
 * After this migration is done, sensible entries will be removed from the old storages.
 * And after all is done, it will set a flag that migration has been done, so this migration code wont be needed
 *
 */
public class SharedPrefsMigration {

    fun migrateIfNeeded(context: Context, securePrefs: SharedPreferencesManager) {
        migrateDefaultPrefsToSecureStorageIfNeeded(context, securePrefs)
        migratePrefsToSecureStorageIfNeeded(context, securePrefs)
    }

    private fun migrateDefaultPrefsToSecureStorageIfNeeded(
        context: Context,
        securePrefs: SharedPreferencesManager
    ) {
        // Once this flag is set, the pass never runs again, even if new entries later appear in
        // the default preferences.
        if (securePrefs.isPrefsMigrationDone) {
            return
        }
        val oldPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Throws if SharedPreferencesManager returns no preferences object.
        val newPrefs = securePrefs.get()!!

        migrateAllEntries(oldPrefs, newPrefs)
        // The copy is queued before the removal, and the listed keys are removed only from the old
        // store, not from the new one.
        removeSensitiveEntries(oldPrefs)

        securePrefs.isPrefsMigrationDone = true
    }

    private fun migratePrefsToSecureStorageIfNeeded(
        context: Context,
        securePrefs: SharedPreferencesManager
    ) {
        if (securePrefs.isSecurePrefsMigrationDone) {
            return
        }
        val oldPrefs =
            context.applicationContext.getSharedPreferences(
                "Lexicomp",
                Context.MODE_PRIVATE
            )
        // An empty old file skips copying but still sets the flag below, so a store with nothing
        // to migrate is marked done.
        if (oldPrefs.all.isNotEmpty()) {
            val newPrefs = securePrefs.get()!!
            migrateAllEntries(oldPrefs, newPrefs)
            removeSensitiveEntries(oldPrefs)
        }
        securePrefs.isSecurePrefsMigrationDone = true
    }

    private fun migrateAllEntries(
        oldPrefs: SharedPreferences,
        newPrefs: SharedPreferences
    ) {
        val editor = newPrefs.edit()

        // Takes a snapshot of every old entry, and a key already present in the new store is
        // overwritten by the old value.
        val allEntries = oldPrefs.all
        for (entry in allEntries.entries) {
            val key = entry.key
            val value = entry.value

            when (value) {
                is String -> {
                    editor.putString(key, value)
                }

                is Boolean -> {
                    editor.putBoolean(key, value)
                }

                is Int -> {
                    editor.putInt(key, value)
                }

                is Long -> {
                    editor.putLong(key, value)
                }

                is Float -> {
                    editor.putFloat(key, value)
                }

                is Set<*> -> {
                    // Only migrate sets whose elements are all strings
                    val setEntries = value.filterIsInstance<String>()
                    // Equal sizes mean filterIsInstance dropped nothing. For example, {"a","b"} is
                    // copied, but a set containing a null element is left out.
                    if (setEntries.size == value.size) {
                        editor.putStringSet(key, setEntries.toSet())
                    }
                }
            }
        }
        // A single apply() commits every copied entry together as one edit.
        editor.apply()
    }

    /**
     * Only these listed keys are removed, so every other old entry stays in the old store after
     * being copied.
     */
    private fun removeSensitiveEntries(oldPrefs: SharedPreferences) {
        val editor = oldPrefs.edit()
        editor.remove("deviceid")
        editor.remove("email")
        editor.remove("customerid")
        editor.remove("sso_id")
        editor.remove("sso_token_expiration")
        editor.remove("iap_purchase_token")
        editor.remove("userAccountInfo")
        editor.remove("msal_silent_call_data_key")
        editor.remove("identity_provider_key")
        editor.remove("selected_provider_key")
        editor.apply()
    }
}
