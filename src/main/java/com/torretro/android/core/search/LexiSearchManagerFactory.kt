/*
 * Always returns the database-backed search manager for the given activity.
 */
package com.torretro.android.core.search

import androidx.appcompat.app.AppCompatActivity

class LexiSearchManagerFactory {
    fun getSearchManager(activity: AppCompatActivity): LexiSearchManager {
        return LexiSearchManagerDB(activity)
    }
}
