package com.torretro.android.core.managers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of a preferences store. A subclass names its file, supplies the SharedPreferences it reads
 * and writes, and declares its settings as properties delegated to [PrefsFields], e.g.
 * `var isLoggedIn by BasePrefs.PrefsFields.Boolean(IS_LOGGED_IN)`. Every read goes to the
 * preferences, so a value written under the same key elsewhere is seen at once.
 */
abstract class BasePrefs(@Suppress("UNUSED_PARAMETER") context: Context) {

    /**
     * Name of the preferences file.
     */
    protected abstract val prefsName: kotlin.String

    /**
     * Serializes the values that are stored as JSON text, such as [PrefsFields.ListString].
     */
    abstract val gson: Gson

    abstract val preferences: SharedPreferences

    /**
     * A property delegate that reads a value from the store's preferences under [key], giving the
     * default when nothing is stored, and writes it back under the same key. Writes use apply(),
     * so the new value is visible to reads at once and reaches the disk in the background.
     */
    sealed class PrefsFields<T>(protected val key: kotlin.String) : ReadWriteProperty<BasePrefs, T> {

        protected abstract fun read(preferences: SharedPreferences): T

        protected abstract fun write(editor: SharedPreferences.Editor, value: T)

        override fun getValue(thisRef: BasePrefs, property: KProperty<*>): T = read(thisRef.preferences)

        override fun setValue(thisRef: BasePrefs, property: KProperty<*>, value: T) {
            val editor = thisRef.preferences.edit()
            write(editor, value)
            editor.apply()
        }

        class Boolean(key: kotlin.String, private val default: kotlin.Boolean = false) :
            PrefsFields<kotlin.Boolean>(key) {
            override fun read(preferences: SharedPreferences) = preferences.getBoolean(key, default)
            override fun write(editor: SharedPreferences.Editor, value: kotlin.Boolean) {
                editor.putBoolean(key, value)
            }
        }

        /**
         * A stored null reads as the default too.
         */
        class String(key: kotlin.String, private val default: kotlin.String = "") :
            PrefsFields<kotlin.String>(key) {
            override fun read(preferences: SharedPreferences) = preferences.getString(key, default) ?: default
            override fun write(editor: SharedPreferences.Editor, value: kotlin.String) {
                editor.putString(key, value)
            }
        }

        /**
         * Writing null removes the key, so the next read gives the default.
         */
        class NullableString(key: kotlin.String, private val default: kotlin.String? = null) :
            PrefsFields<kotlin.String?>(key) {
            override fun read(preferences: SharedPreferences) = preferences.getString(key, default)
            override fun write(editor: SharedPreferences.Editor, value: kotlin.String?) {
                if (value == null) editor.remove(key) else editor.putString(key, value)
            }
        }

        class Int(key: kotlin.String, private val default: kotlin.Int = 0) : PrefsFields<kotlin.Int>(key) {
            override fun read(preferences: SharedPreferences) = preferences.getInt(key, default)
            override fun write(editor: SharedPreferences.Editor, value: kotlin.Int) {
                editor.putInt(key, value)
            }
        }

        class Long(key: kotlin.String, private val default: kotlin.Long = 0L) : PrefsFields<kotlin.Long>(key) {
            override fun read(preferences: SharedPreferences) = preferences.getLong(key, default)
            override fun write(editor: SharedPreferences.Editor, value: kotlin.Long) {
                editor.putLong(key, value)
            }
        }

        /**
         * Reads give a copy, since the set SharedPreferences returns must not be changed, and
         * writes store a copy of the given set.
         */
        class StringSet(key: kotlin.String, private val default: Set<kotlin.String> = emptySet()) :
            PrefsFields<Set<kotlin.String>>(key) {
            override fun read(preferences: SharedPreferences): Set<kotlin.String> =
                preferences.getStringSet(key, null)?.let { LinkedHashSet(it) } ?: default
            override fun write(editor: SharedPreferences.Editor, value: Set<kotlin.String>) {
                editor.putStringSet(key, LinkedHashSet(value))
            }
        }

        /**
         * Kept as a JSON array, e.g. ["Library","Interact"]. Nothing stored, or text that is not
         * such an array, reads as the default.
         */
        class ListString(
            key: kotlin.String,
            private val gson: Gson,
            private val default: List<kotlin.String> = emptyList(),
        ) : PrefsFields<List<kotlin.String>>(key) {
            override fun read(preferences: SharedPreferences): List<kotlin.String> {
                val json = preferences.getString(key, null) ?: return default
                return try {
                    gson.fromJson(json, Array<kotlin.String>::class.java)?.toList() ?: default
                } catch (e: com.google.gson.JsonParseException) {
                    default
                }
            }
            override fun write(editor: SharedPreferences.Editor, value: List<kotlin.String>) {
                editor.putString(key, gson.toJson(value))
            }
        }
    }
}
