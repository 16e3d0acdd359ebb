/*
 * Suspending step that asks the view model's data source to create its indexes.
 */
package com.torretro.android.core.viewmodel

class CleanUpCreateIndexes(private val model: AuthViewModel) {

    suspend operator fun invoke() {
        model.lexiDatasource.createIndexes()
    }
}
