/*
 * Builds NewLibraryViewModel instances for a ViewModelProvider. It passes along the thirteen
 * dependencies it received at construction, and it rejects any other requested class with an
 * IllegalArgumentException.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.usecase.library.GetDownloadableModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.couchbase.usecase.library.StartWorkManagerUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.DatasetUtils
import kotlinx.coroutines.CoroutineScope

/**
 * A factory for creating a new instance of [NewLibraryViewModel].
 */
class NewLibraryViewModelFactory(
    private val application: LexiApplication,
    private val accountManager: AccountManager,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val getAccessibleDatasetsUseCase: GetAccessibleDatasetsUseCase,
    private val downloadDatasetAndModulesUseCase: DownloadDatasetAndModulesUseCase,
    private val newDeleteDatasetUseCase: NewDeleteDatasetUseCase,
    private val getDownloadableModuleUseCase: GetDownloadableModuleUseCase,
    private val getDownloadedModulesUseCase: GetDownloadedModulesUseCase,
    private val startWorkManagerUseCase: StartWorkManagerUseCase,
    private val modulesGateway: ModulesGateway,
    private val datasetUtils: DatasetUtils,
    private val refreshAccountDataUseCase: RefreshAccountDataUseCase,
    private val coroutineScope: CoroutineScope
) : ViewModelProvider.Factory {

    /**
     * The unchecked cast only happens in the branch where modelClass accepts a
     * NewLibraryViewModel, so the cast to T holds at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also passes when modelClass is a supertype. For example, asking for
        // ViewModel itself still yields a NewLibraryViewModel.
        if (modelClass.isAssignableFrom(NewLibraryViewModel::class.java)) {
            // Each call builds a new view model, but all view models from one factory share the
            // same dependency objects, including coroutineScope. Argument order must match the
            // constructor's parameter list.
            return NewLibraryViewModel(
                application,
                accountManager,
                sharedPreferencesManager,
                getAccessibleDatasetsUseCase,
                downloadDatasetAndModulesUseCase,
                newDeleteDatasetUseCase,
                getDownloadableModuleUseCase,
                getDownloadedModulesUseCase,
                startWorkManagerUseCase,
                modulesGateway,
                datasetUtils,
                refreshAccountDataUseCase,
                coroutineScope,
            ) as T
        }

        // The message names both classes, e.g. "NewLibraryViewModelFactory doesn't have handler
        // for OtherViewModel".
        throw IllegalArgumentException(
            "${this.javaClass.simpleName} doesn't have handler for ${modelClass.simpleName}"
        )
    }
}
