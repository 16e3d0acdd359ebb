/*
 * Builds the auth view model for the lifecycle ViewModel provider from the twelve dependencies
 * this factory receives in its constructor. A request for any class that the auth view model
 * cannot satisfy is rejected with an exception, not answered with a default.
 */
package com.torretro.android.core.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.torretro.android.core.auth.msal.MsalAuthenticationManager
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.couchbase.libraryrewrite.NewDeleteDatasetUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.AppUtil

class AuthViewModelFactory(
    private val accountManager: AccountManager,
    private val application: LexiApplication,
    private val newDeleteDatasetUseCase: NewDeleteDatasetUseCase,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val getDownloadedModulesUseCase: GetDownloadedModulesUseCase,
    private val modulesGateway: ModulesGateway,
    private val getAccessibleDatasetsUseCase: GetAccessibleDatasetsUseCase,
    private val serverInfoDataManager: ServerInfoDataManager,
    private val msalAuthenticationManager: MsalAuthenticationManager,
    private val lexiDatasource: CouchbaseLexiDataSource,
    private val appUtil: AppUtil,
    private val refreshAccountDataUseCase: RefreshAccountDataUseCase
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked because generic type arguments are erased at runtime. The
     * isAssignableFrom test below is what ensures the returned object really is a T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True when the requested class is AuthViewModel or one of its supertypes. For example,
        // asking for ViewModel::class.java also passes and yields an AuthViewModel.
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            // Arguments are positional and must follow the order of the AuthViewModel constructor
            // parameters. Adding a dependency means adding it both to this factory's constructor
            // and to this call.
            return AuthViewModel(
                accountManager,
                application,
                newDeleteDatasetUseCase,
                sharedPreferencesManager,
                getDownloadedModulesUseCase,
                modulesGateway,
                getAccessibleDatasetsUseCase,
                serverInfoDataManager,
                msalAuthenticationManager,
                lexiDatasource,
                appUtil,
                refreshAccountDataUseCase
            ) as T
        }
        throw IllegalArgumentException("${this.javaClass.simpleName} doesn't have handler for ${modelClass.simpleName}")
    }
}
