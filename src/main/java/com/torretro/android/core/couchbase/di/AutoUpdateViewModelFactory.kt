/*
 * Builds an AutoUpdateViewModel in the shape Koin expects of a definition, a function of (Scope,
 * ParametersHolder). Invoke pulls the preferences manager, the downloaded-modules use case, the
 * dataset utilities and the data source from the given scope, then passes them to the constructor.
 */
package com.torretro.android.core.couchbase.di

import androidx.lifecycle.ViewModel
import com.couchbase.lite.ResultSet
import com.torretro.android.core.activity.ondemand.autoupdate.AutoUpdateViewModel
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.DatasetUtils
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AutoUpdateViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * The call-time parameters are never read, so every instance depends only on what the scope
     * holds.
     */
    override operator fun invoke(scope: Scope, defParameters: ParametersHolder): ViewModel {
        return AutoUpdateViewModel(
            sharedPrefsManager = scope.get<SharedPreferencesManager>(),
            getDownloadedModulesUseCase = scope.get<GetDownloadedModulesUseCase>(),
            datasetUtils = scope.get<DatasetUtils>(),
            lexiDataSource = scope.get<LexiDataSource<ResultSet>>()
        )
    }
}
