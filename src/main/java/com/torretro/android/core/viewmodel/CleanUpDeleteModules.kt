/*
 * Suspending step that hands deletion of modules and datasets to the view model.
 */
package com.torretro.android.core.viewmodel

class CleanUpDeleteModules(private val model: AuthViewModel) {

    suspend operator fun invoke() {
        model.deleteModulesAndDatasets()
    }
}
