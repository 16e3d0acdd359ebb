/*
 * Builds an IndexSearchViewModel for Koin from six scope lookups: the edge-service dataset
 * repository, the dataset summary and indexes use cases, a SavedStateHandle, the account manager
 * and the preferences manager. The parameters passed at creation are not read.
 */
package com.torretro.android.core.couchbase.di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.torretro.android.core.activity.ondemand.indexes.IndexSearchViewModel
import com.torretro.android.core.couchbase.domain.DatasetSummaryUseCase
import com.torretro.android.core.couchbase.domain.IndexesUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.data.EdgeServiceDatasetRepository
import com.torretro.android.core.managers.SharedPreferencesManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class IndexSearchViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override operator fun invoke(scope: Scope, defParameters: ParametersHolder): ViewModel {
        // The SavedStateHandle is resolved through scope.get like the other dependencies, so the
        // scope must be able to supply one at the moment the view model is created.
        return IndexSearchViewModel(
            edgeServiceRepository = scope.get<EdgeServiceDatasetRepository>(),
            datasetSummaryUseCase = scope.get<DatasetSummaryUseCase>(),
            indexesUseCase = scope.get<IndexesUseCase>(),
            savedStateHandle = scope.get<SavedStateHandle>(),
            accountManager = scope.get<AccountManager>(),
            sharedPreferencesManager = scope.get<SharedPreferencesManager>(),
        )
    }
}
