/*
 * Builds the menu module lists and picks a menu font size. activeMenuItems maps module names from
 * the cached list, or from the application's active modules when the cache is empty. Each name is
 * matched against two localized strings per module, kidney dosing is added from the stored
 * applications list, and the result is sorted by priority. The info and preferences lists are
 * fixed. calcFontSize chooses the smaller font on tall screens.
 */
package com.torretro.android.core.utils

import android.util.DisplayMetrics
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication

object MenuUtils {

    /**
     * Height-to-width ratio at or above which the smaller font is used.
     */
    private const val DEVICE_DISPLAY_SIZE_BARRIER = 1.8888888f

    const val FONT_SIZE_BIGGER = 13.3f
    const val FONT_SIZE_SMALLER = 12.7f

    fun activeMenuItems(mApplication: LexiApplication): List<Module> {
        val menuItems = mutableListOf<Module>()
        val manager = SharedPreferencesManager.getInstance(mApplication)
        val cachedModules = manager.cachedModuleList
        // Falls back only when the cache holds no entries at all.
        val activeMenuItems = cachedModules.ifEmpty { mApplication.activeModules }

        val resources = mApplication.resources
        // Each name is tested against all five pairs independently. Duplicate names produce
        // duplicate entries, and unmatched names are dropped.
        activeMenuItems.forEach { item ->
            if (item == resources.getString(R.string.home_library_button_text) || item == resources.getString(R.string.library)) {
                menuItems.add(Module.Databases)
            }
            if (item == resources.getString(R.string.home_interact_button_text) || item == resources.getString(R.string.interact)) {
                menuItems.add(Module.Interact)
            }
            if (item == resources.getString(R.string.home_drugid_button_text) || item == resources.getString(R.string.drugid)) {
                menuItems.add(Module.DrugId)
            }
            if (item == resources.getString(R.string.home_calc_button_text) || item == resources.getString(R.string.calc)) {
                menuItems.add(Module.Calculator)
            }
            if (item == resources.getString(R.string.home_ivc_button_text) || item == resources.getString(R.string.ivcompat)) {
                menuItems.add(Module.IVCompat)
            }
        }
        // Kidney dosing is shown when its application is in the stored applications list
        manager.getApplicationsList().forEach { application ->
            if (application.code == "kidneydosing") {
                menuItems.add(Module.KidneyDosing) // Add kidney dosing menu item
            }
        }
        // sortedBy is stable, so modules with equal priority keep the order they were added in.
        return menuItems.sortedBy { it.priority }
    }

    fun appInfoMenuItems(): ArrayList<Module> {
        val menuItems = arrayListOf<Module>()

        // This insertion order is the returned order, since no sorting is applied.
        menuItems.add(Module.ContactUs)
        menuItems.add(Module.License)
        menuItems.add(Module.PrivacyPolicy)
        menuItems.add(Module.ContentPolicy)
        return menuItems
    }

    fun preferencesMenuItems(): ArrayList<Module> {
        val preferencesItems = arrayListOf<Module>()

        preferencesItems.add(Module.MySubscriptions)
        preferencesItems.add(Module.TextSize)
        preferencesItems.add(Module.Theme)
        return preferencesItems
    }

    fun calcFontSize(metrics: DisplayMetrics): Float {
        // The zero-width guard avoids division by zero. For example, 1080x2400 gives 2.22 and the
        // smaller font, while 1080x1920 gives 1.78 and the bigger one.
        return if (metrics.widthPixels != 0 && metrics.heightPixels.toFloat() / metrics.widthPixels >= DEVICE_DISPLAY_SIZE_BARRIER) {
            FONT_SIZE_SMALLER
        } else {
            FONT_SIZE_BIGGER
        }
    }

}
