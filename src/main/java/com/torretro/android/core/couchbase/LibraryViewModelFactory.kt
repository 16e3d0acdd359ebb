/*
 * Builds LibraryViewModel instances for ViewModelProvider. It holds the application, the library
 * use cases and the preferences manager, and hands all of them over in create(). A provider calls
 * create() with the requested class. Only LibraryViewModel or one of its supertypes is served, and
 * any other class makes create() throw.
 */
package com.torretro.android.core.couchbase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.torretro.android.core.couchbase.library.LibraryViewModel
import com.torretro.android.core.couchbase.usecase.DeleteDownloadedDatasetsUseCase
import com.torretro.android.core.couchbase.usecase.DownloadModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.CheckForUpdatesUseCase
import com.torretro.android.core.couchbase.usecase.library.DeleteModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.GetAvailableDatasetUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadableModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedDatasetsUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.couchbase.usecase.library.StartWorkManagerUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication

class LibraryViewModelFactory constructor(
    private val application: LexiApplication,
    private val downloadModuleUseCase: DownloadModuleUseCase,
    private val getDownloadableModuleUseCase: GetDownloadableModuleUseCase,
    private val checkForUpdatesUseCase: CheckForUpdatesUseCase,
    private val getDownloadedModulesUseCase: GetDownloadedModulesUseCase,
    private val deleteModuleUseCase: DeleteModuleUseCase,
    private val getDownloadedDatasetsUseCase: GetDownloadedDatasetsUseCase,
    private val deleteDownloadedDatasetsUseCase: DeleteDownloadedDatasetsUseCase,
    private val startWorkManagerUseCase: StartWorkManagerUseCase,
    private val getAvailableDatasetUseCase: GetAvailableDatasetUseCase,
    private val sharedPreferencesManager: SharedPreferencesManager
): ViewModelProvider.Factory {

    /**
     * Each call constructs a new LibraryViewModel, and every instance built shares the same
     * use-case and manager objects held by this factory.
     */
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when the requested class is LibraryViewModel or a supertype of
        // it, so asking for ViewModel::class.java also yields a LibraryViewModel.
        if (modelClass.isAssignableFrom(LibraryViewModel::class.java)) {
            // The cast to T holds because the check above shows a LibraryViewModel fits the
            // requested class; the arguments are positional and must follow the order of
            // LibraryViewModel's constructor parameters.
            @Suppress("UNCHECKED_CAST")
            return LibraryViewModel(application,
                downloadModuleUseCase,
                getDownloadableModuleUseCase,
                checkForUpdatesUseCase,
                getDownloadedModulesUseCase,
                deleteModuleUseCase,
                getDownloadedDatasetsUseCase,
                deleteDownloadedDatasetsUseCase,
                getAvailableDatasetUseCase,
                startWorkManagerUseCase,
                sharedPreferencesManager
            ) as T
        } else {
            // Any other requested class fails here, with a message naming this factory and the
            // class that was asked for.
            throw IllegalArgumentException("${javaClass.simpleName} doesn't have handler for ${modelClass.simpleName}")
        }
    }
}
