/*
 * Stores the user's chosen app theme in shared preferences and maps it onto AppCompat night modes
 * and WebView dark rendering. The saved value is the display string from the theme_selection
 * array, not its index, so every reader loads the array again and compares text at the LIGHT, DARK
 * and AUTO positions. setNewDefaultTheme writes the choice and then calls applyDefaultTheme, while
 * isDarkModeEnabled and setToDarkModeWhenEnabled only read it.
 */
package com.torretro.android.core.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import com.torretro.android.core.R

class OSThemeFunctions {

    companion object {

        /**
         * This is the same index as AUTO_THEME_POSITION, so when nothing is saved the auto entry
         * is the fallback.
         */
        val DEFAULT_THEME_POSITION = 2
        val LIGHT_THEME_POSITION = 0
        val DARK_THEME_POSITION = 1
        val AUTO_THEME_POSITION = 2

        val PREF_NAME = "LexiComp"
        val PREF_APP_THEME = "SELECTED_APP_THEME"

        fun setNewDefaultTheme(
            appContext: Context,
            theme: String
        ) {
            val pref = appContext.getSharedPreferences(PREF_NAME, 0)
            val editor = pref.edit()
            editor.putString(PREF_APP_THEME, theme)
            // commit writes synchronously, so the new value is in place before applyDefaultTheme
            // reads it back.
            editor.commit()
            applyDefaultTheme(appContext)
        }

        fun getDefaultTheme(appContext: Context): String? {
            val pref = appContext.getSharedPreferences(PREF_NAME, 0)
            val displayThemes = appContext.resources.getStringArray(R.array.theme_selection)

            return pref.getString(
                PREF_APP_THEME,
                displayThemes[DEFAULT_THEME_POSITION]
            )
        }

        fun applyDefaultTheme(appContext: Context) {
            val pref = appContext.getSharedPreferences(PREF_NAME, 0)
            val themeSetting: Int

            val displayThemes = appContext.resources.getStringArray(R.array.theme_selection)

            val savedTheme = pref.getString(
                PREF_APP_THEME,
                displayThemes[DEFAULT_THEME_POSITION]
            )

            // A saved string that matches no current array entry falls to the else branch and is
            // treated like auto.
            themeSetting = when (savedTheme) {
                displayThemes[LIGHT_THEME_POSITION] -> AppCompatDelegate.MODE_NIGHT_NO
                displayThemes[DARK_THEME_POSITION] -> AppCompatDelegate.MODE_NIGHT_YES
                displayThemes[AUTO_THEME_POSITION] -> {
                    // On API 29 and later, auto follows the system setting; on earlier versions it
                    // uses AppCompat's battery-saver based mode.
                    if (isAndroidQorLater()) {
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    } else {
                        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                    }
                }
                else -> {
                    if (isAndroidQorLater()) {
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    } else {
                        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                    }
                }
            }

            AppCompatDelegate.setDefaultNightMode(themeSetting)
        }

        private fun isAndroidQorLater(): Boolean {
            return Build.VERSION.SDK_INT >= 29
        }

        fun isDarkModeEnabled(context: Context): Boolean {
            val pref = context.getSharedPreferences(PREF_NAME, 0)
            val displayThemes = context.resources.getStringArray(R.array.theme_selection)

            val savedTheme = pref.getString(
                PREF_APP_THEME,
                displayThemes[DEFAULT_THEME_POSITION]
            )

            // Unlike applyDefaultTheme, an unrecognised saved string yields false here, and so
            // does the light entry.
            return if (savedTheme == displayThemes[DARK_THEME_POSITION]) {
                true
            } else if (savedTheme == displayThemes[AUTO_THEME_POSITION]) {
                // For auto, this masks the current configuration's uiMode to read whether the
                // system is in night mode right now.
                val currentNightMode: Int =
                    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

                return (currentNightMode == Configuration.UI_MODE_NIGHT_YES)
            } else {
                false
            }
        }

        fun setToDarkModeWhenEnabled(context: Context, viewWeb: WebView) {
            // Below API 29 nothing happens, and forceDark is only ever switched on here, never
            // reset to off.
            if (Build.VERSION.SDK_INT >= 29) {
                val isDarkMode = OSThemeFunctions.isDarkModeEnabled(context)

                if (isDarkMode) {
                    viewWeb.settings.forceDark = android.webkit.WebSettings.FORCE_DARK_ON
                }
            }
        }
    }
}
