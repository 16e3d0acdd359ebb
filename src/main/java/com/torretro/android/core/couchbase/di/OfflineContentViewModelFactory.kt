/*
 * Builds an OfflineContentViewModel for Koin from six dependencies taken from the scope:
 * preferences, the accessible-datasets use case, the account manager, the Application, a network
 * watcher and dataset utilities. The ParametersHolder is not used.
 */
package com.torretro.android.core.couchbase.di

import android.app.Application
import androidx.lifecycle.ViewModel
import com.torretro.android.core.activity.ondemand.offlinecontent.OfflineContentViewModel
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.network.general.NetworkWatcher
import com.torretro.android.core.utils.DatasetUtils
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class OfflineContentViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override operator fun invoke(scope: Scope, defParameters: ParametersHolder): ViewModel {
        // This lookup asks for Application, where other factories here ask for Context or
        // LexiApplication, so the scope must resolve each of those types on its own.
        return OfflineContentViewModel(
            sharedPrefs = scope.get<SharedPreferencesManager>(),
            getAccessibleDatasetsUseCase = scope.get<GetAccessibleDatasetsUseCase>(),
            accountManager = scope.get<AccountManager>(),
            application = scope.get<Application>(),
            networkWatcher = scope.get<NetworkWatcher>(),
            datasetUtils = scope.get<DatasetUtils>()
        )
    }
}
