/*
 * Declares a Koin module that wires the Couchbase data layer and the dataset and module use cases
 * into AuthViewModelFactory. Bindings made with single are built once, on first request, and then
 * reused. Factory bindings build a new object on every get. Koin resolves dependencies when they
 * are requested, so declaration order inside the block does not matter: DataSetsGateway can ask
 * for DataSetRepository, which is declared below it.
 */
package com.torretro.android.core.couchbase.di

import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource
import com.torretro.android.core.couchbase.data.DataSetRepository
import com.torretro.android.core.couchbase.data.DataSetRepositoryImpl
import com.torretro.android.core.couchbase.data.DataSetsGateway
import com.torretro.android.core.couchbase.data.DataSetsGatewayImpl
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.data.ModulesGatewayImpl
import com.torretro.android.core.couchbase.libraryrewrite.CouchbaseDeleteManager
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCaseImpl
import com.torretro.android.core.couchbase.libraryrewrite.NewDeleteDatasetUseCase
import com.torretro.android.core.couchbase.libraryrewrite.NewDeleteDatasetUseCaseImpl
import com.torretro.android.core.couchbase.mappers.ModulesMapper
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCaseImpl
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.AppUtil
import com.torretro.android.core.viewmodel.AuthViewModelFactory
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val authModule: Module = module {

    // One shared data source, handed to both CouchbaseDeleteManager and AuthViewModelFactory, so
    // both work against the same instance.
    single<CouchbaseLexiDataSource> {
        CouchbaseLexiDataSource(
            application = androidApplication(),
            sharedPrefs = get<SharedPreferencesManager>()
        )
    }

    factory {
        ModulesMapper()
    }

    single<ModulesGateway> {
        ModulesGatewayImpl()
    }

    single<DataSetsGateway> {
        DataSetsGatewayImpl(
           dataSetRepository = get<DataSetRepository>()
        )
    }

    // Calls getInstance on every resolution instead of letting Koin cache the result; whether the
    // same object comes back is decided by SharedPreferencesManager.
    factory {
        SharedPreferencesManager.getInstance(androidApplication())
    }

    // Reads accountManager from the application on every resolution. The cast throws
    // ClassCastException if the Android application is not a LexiApplication.
    factory {
        (androidApplication() as LexiApplication).accountManager
    }

    // Arguments are positional, so their order must match the DataSetRepositoryImpl constructor.
    single<DataSetRepository> {
        DataSetRepositoryImpl(
            get<LexiDataSource<ResultSet>>(),
            get<SharedPreferencesManager>(),
            get<AccountManager>()
        )
    }

    factory<GetAccessibleDatasetsUseCase> {
        GetAccessibleDatasetsUseCaseImpl(
            get<DataSetsGateway>()
        )
    }

    // Koin calls CouchbaseDeleteManager's own getInstance accessor once and caches what it
    // returns.
    single<CouchbaseDeleteManager> {
        CouchbaseDeleteManager.getInstance(
            androidApplication(),
            get<CouchbaseLexiDataSource>(),
            get<AccountManager>()
        )
    }

    factory<NewDeleteDatasetUseCase> {
        NewDeleteDatasetUseCaseImpl(
            get<CouchbaseDeleteManager>()
        )
    }

    factory {
        ServerInfoDataManager(context = androidContext())
    }

    factory<GetDownloadedModulesUseCase> {
        GetDownloadedModulesUseCaseImpl(
            get<AccountManager>(),
            get<ModulesMapper>()
        )
    }

    single<AppUtil> {
        AppUtil(context = androidContext())
    }

    // The MSAL authentication manager comes straight from the application object, not from Koin.
    // The arguments are positional, so their order must match the AuthViewModelFactory
    // constructor.
    factory {
        AuthViewModelFactory(
            get<AccountManager>(),
            androidApplication() as LexiApplication,
            get<NewDeleteDatasetUseCase>(),
            get<SharedPreferencesManager>(),
            get<GetDownloadedModulesUseCase>(),
            get<ModulesGateway>(),
            get<GetAccessibleDatasetsUseCase>(),
            get<ServerInfoDataManager>(),
            (androidApplication() as LexiApplication).msalAuthenticationManager,
            get<CouchbaseLexiDataSource>(),
            get<AppUtil>(),
            get<RefreshAccountDataUseCase>(),
        )
    }
}
