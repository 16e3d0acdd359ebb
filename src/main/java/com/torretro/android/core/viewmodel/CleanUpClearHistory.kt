/*
 * Empties the application's history and favorites stores when invoked, history first.
 */
package com.torretro.android.core.viewmodel

class CleanUpClearHistory(private val model: AuthViewModel) {

    operator fun invoke() {
        with(model.lexiApplication) {
            historyDb.clearHistory()
            favoritesDb.clearFavorites()
        }
    }
}
