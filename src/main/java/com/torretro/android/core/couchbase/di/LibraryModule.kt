/*
 * Wires the app's Koin dependency graph for the library, dataset, account, index, subscription and
 * kidney-dosing features, binding each interface to the implementation Koin hands out. Most
 * bindings are single definitions, which Koin creates on the first request and then shares, so the
 * order they are declared in here does not matter. Factory and factoryOf bindings build a fresh
 * instance on every injection, and viewModelOf ones are created per ViewModel owner. Several
 * objects are taken from the LexiApplication instance or from getInstance calls, so Koin shares
 * those existing objects instead of building its own. Couchbase managers, gateways and the edge
 * service client are passed into use cases, and those use cases into the view-model factories
 * declared further down.
 */
package com.torretro.android.core.couchbase.di

import android.content.Context
import com.couchbase.lite.ResultSet
import com.torretro.android.core.activity.ondemand.autoupdate.AutoUpdateViewModel
import com.torretro.android.core.activity.ondemand.indexes.IndexSearchViewModel
import com.torretro.android.core.activity.ondemand.offlinecontent.OfflineContentViewModel
import com.torretro.android.core.auth.msal.MsalAuthenticationManager
import com.torretro.android.core.couchbase.LibraryViewModelFactory
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource
import com.torretro.android.core.couchbase.data.DataSetsGateway
import com.torretro.android.core.couchbase.data.DataSetsGatewayImpl
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.data.ModulesGatewayImpl
import com.torretro.android.core.couchbase.data.cache.CacheDataSource
import com.torretro.android.core.couchbase.data.cache.CacheDataSourceImpl
import com.torretro.android.core.couchbase.domain.DatasetSummaryUseCase
import com.torretro.android.core.couchbase.domain.DatasetSummaryUseCaseImpl
import com.torretro.android.core.couchbase.domain.IndexUseCaseImpl
import com.torretro.android.core.couchbase.domain.IndexesUseCase
import com.torretro.android.core.couchbase.libraryrewrite.CouchbaseDeleteManager
import com.torretro.android.core.couchbase.libraryrewrite.CouchbaseDownloadManager
import com.torretro.android.core.couchbase.libraryrewrite.DownloadDatasetAndModulesUseCase
import com.torretro.android.core.couchbase.libraryrewrite.DownloadDatasetAndModulesUseCaseImpl
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCaseImpl
import com.torretro.android.core.couchbase.libraryrewrite.NewDeleteDatasetUseCase
import com.torretro.android.core.couchbase.libraryrewrite.NewDeleteDatasetUseCaseImpl
import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryViewModelFactory
import com.torretro.android.core.couchbase.mappers.LibrariesMapper
import com.torretro.android.core.couchbase.mappers.ModulesMapper
import com.torretro.android.core.couchbase.usecase.DeleteDownloadedDatasetsUseCase
import com.torretro.android.core.couchbase.usecase.DeleteDownloadedDatasetsUseCaseImplementation
import com.torretro.android.core.couchbase.usecase.DownloadModuleUseCase
import com.torretro.android.core.couchbase.usecase.DownloadModuleUseCaseImpl
import com.torretro.android.core.couchbase.usecase.GetProdlistUseCase
import com.torretro.android.core.couchbase.usecase.GetProdlistUseCaseImpl
import com.torretro.android.core.couchbase.usecase.UpdateDatasetUseCase
import com.torretro.android.core.couchbase.usecase.UpdateDatasetUseCaseImpl
import com.torretro.android.core.couchbase.usecase.library.CheckForUpdatesUseCase
import com.torretro.android.core.couchbase.usecase.library.CheckForUpdatesUseCaseImpl
import com.torretro.android.core.couchbase.usecase.library.DeleteModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.DeleteModuleUseCaseImpl
import com.torretro.android.core.couchbase.usecase.library.DownloadLibraryUseCase
import com.torretro.android.core.couchbase.usecase.library.DownloadLibraryUseCaseImpl
import com.torretro.android.core.couchbase.usecase.library.GetAvailableDatasetUseCase
import com.torretro.android.core.couchbase.usecase.library.GetAvailableDatasetUseCaseImpl
import com.torretro.android.core.couchbase.usecase.library.GetDownloadableModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadableModuleUseCaseImpl
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedDatasetsUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedDatasetsUseCaseImplementation
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCaseImpl
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.data.EdgeServiceDatasetRepository
import com.torretro.android.core.data.EdgeServiceDatasetRepositoryImpl
import com.torretro.android.core.data.GetKidneyDosingAccessTokenRepository
import com.torretro.android.core.data.GetKidneyDosingAccessTokenRepositoryImpl
import com.torretro.android.core.domain.usecase.GetAccountInfoFromEdgeServiceUseCase
import com.torretro.android.core.domain.usecase.GetAccountInfoFromEdgeServiceUseCaseImpl
import com.torretro.android.core.domain.usecase.GetUnexpiredDatasetsUseCaseImpl
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCaseImpl
import com.torretro.android.core.managers.ServerTimeManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.managers.rateapp.RateAppRepository
import com.torretro.android.core.managers.rateapp.RateAppRepositoryImpl
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.service.edge.LexiMobileEdgeService
import com.torretro.android.core.utils.DatasetUtils
import com.torretro.android.core.utils.DeviceRootCheckUtil
import com.torretro.android.core.viewmodel.KidneyDosingViewModel
import com.torretro.android.core.viewmodel.myaccount.MyAccountViewModel
import com.torretro.android.core.viewmodel.mysubscription.MySubscriptionsViewModelFactory
import com.torretro.android.core.viewmodel.trissels.TrisselsViewModelFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val libraryModule = module {


    // One shared scope for the whole process. It is injected as coroutineScope into
    // NewLibraryViewModelFactory, so work launched there is not tied to any screen, and nothing in
    // this module cancels it.
    single {
        // SupervisorJob keeps one failed child from cancelling its siblings or the scope.
        // Main.immediate runs launched code at once when already on the main thread instead of
        // reposting it. The empty handler means an uncaught exception from a launched coroutine is
        // dropped without crashing or logging.
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, _ -> })
    }


    // The mappers take no constructor arguments; one shared instance of each goes to
    // GetDownloadableModuleUseCaseImpl and GetDownloadedModulesUseCaseImpl.
    single { LibrariesMapper() }
    single { ModulesMapper() }

    // Casting androidApplication() throws ClassCastException at resolution time if the running
    // Application is not a LexiApplication. The same cast repeats in many later definitions.
    single<LexiApplication> { androidApplication() as LexiApplication }

    // Bound to the application context rather than an Activity, so holders such as
    // RateAppRepositoryImpl can keep it beyond any screen's lifetime.
    single<Context> { (androidApplication() as LexiApplication).applicationContext }
    // Koin caches whatever the application's accountManager returns on the first request and hands
    // that object out afterwards, rather than constructing its own.
    single<AccountManager> { (androidApplication() as LexiApplication).accountManager }
    single<MsalAuthenticationManager> {
        (androidApplication() as LexiApplication).msalAuthenticationManager
    }

    // Initialize CouchbaseLexiDataSource and make it available injectable application wide
    single<CouchbaseLexiDataSource> { CouchbaseLexiDataSource(androidApplication(), get<SharedPreferencesManager>()) }

    // Library Module
    single<GetDownloadableModuleUseCase> { GetDownloadableModuleUseCaseImpl(get<AccountManager>(), get<LibrariesMapper>()) }
    // This single gateway is shared by the library-download, module-download and update-check use
    // cases and by CouchbaseDownloadManager, so any state it holds is common to all of them.
    single<ModulesGateway> { ModulesGatewayImpl() }
    single<DownloadLibraryUseCase> { DownloadLibraryUseCaseImpl(get<ModulesGateway>()) }
    // Calls SharedPreferencesManager.getInstance directly instead of get(), so it bypasses the
    // SharedPreferencesManager binding declared a few lines below.
    single { DatasetUtils(SharedPreferencesManager.getInstance(androidApplication())) }
    single<DownloadModuleUseCase> { DownloadModuleUseCaseImpl(get<ModulesGateway>()) }
    single<CheckForUpdatesUseCase> { CheckForUpdatesUseCaseImpl(get<ModulesGateway>()) }
    single<GetDownloadedModulesUseCase> { GetDownloadedModulesUseCaseImpl(get<AccountManager>(), get<ModulesMapper>()) }
    single<DeleteModuleUseCase> { DeleteModuleUseCaseImpl(get<AccountManager>()) }
    // Declared after definitions that already ask for it. Koin resolves lazily on the first get,
    // so declaration order within the module has no effect.
    single<SharedPreferencesManager> { SharedPreferencesManager.getInstance(androidApplication()) }

    // Dataset Module
    single<GetDownloadedDatasetsUseCase> { GetDownloadedDatasetsUseCaseImplementation(get<DataSetsGateway>()) }

    single<DeleteDownloadedDatasetsUseCase> {
        DeleteDownloadedDatasetsUseCaseImplementation(get<DataSetsGateway>(), get<SharedPreferencesManager>())
    }
    // DataSetsGatewayImpl's argument type is inferred from its constructor parameter. Koin fails
    // at first resolution with a no-definition error if no binding for that type is loaded.
    single<DataSetsGateway> {
        DataSetsGatewayImpl(get())
    }
    single<GetAvailableDatasetUseCase> { GetAvailableDatasetUseCaseImpl(get<DataSetsGateway>()) }
    // Both arguments are inferred from UpdateDatasetUseCaseImpl's constructor parameter types, so
    // retyping or reordering those parameters changes what Koin injects without any edit here.
    single<UpdateDatasetUseCase> { UpdateDatasetUseCaseImpl(get(), get()) }

    single<GetAccessibleDatasetsUseCase> { GetAccessibleDatasetsUseCaseImpl(get<DataSetsGateway>()) }
    // Wrapping getInstance in a single means Koin calls it once, with the application, the data
    // source and the gateway, and then reuses that result.
    single<CouchbaseDownloadManager> {
        CouchbaseDownloadManager.getInstance(
            androidApplication(),
            get<CouchbaseLexiDataSource>(),
            get<ModulesGateway>()
        )
    }
    single<CouchbaseDeleteManager> {
        CouchbaseDeleteManager.getInstance(
            androidApplication(),
            get<CouchbaseLexiDataSource>(),
            get<AccountManager>()
        )
    }

    single<DownloadDatasetAndModulesUseCase> { DownloadDatasetAndModulesUseCaseImpl(get<CouchbaseDownloadManager>()) }

    // Get Account
    factoryOf(::RefreshAccountDataUseCaseImpl) { bind<RefreshAccountDataUseCase>() }

    // factoryOf resolves each constructor parameter from the graph, and bind exposes the object
    // under the interface. A new GetAccountInfoFromEdgeServiceUseCaseImpl is built per injection.
    factoryOf(::GetAccountInfoFromEdgeServiceUseCaseImpl) { bind<GetAccountInfoFromEdgeServiceUseCase>() }

    // Edge Service for Prodlist
    factoryOf(::GetProdlistUseCaseImpl) { bind<GetProdlistUseCase>() }

    single<NewDeleteDatasetUseCase>{
        NewDeleteDatasetUseCaseImpl(get<CouchbaseDeleteManager>())
    }

    // Each bare get() takes its type from the named parameter it fills. refreshAccountDataUseCase
    // comes from a factory binding, yet this single resolves it only once, so the view-model
    // factory keeps one RefreshAccountDataUseCaseImpl for the life of the process.
    single<NewLibraryViewModelFactory> {
        NewLibraryViewModelFactory(
            application = androidApplication() as LexiApplication,
            accountManager = get<AccountManager>(),
            sharedPreferencesManager = get<SharedPreferencesManager>(),
            getAccessibleDatasetsUseCase = get(),
            downloadDatasetAndModulesUseCase = get(),
            newDeleteDatasetUseCase = get(),
            getDownloadableModuleUseCase = get(),
            getDownloadedModulesUseCase = get(),
            startWorkManagerUseCase = get(),
            modulesGateway = get(),
            datasetUtils = get(),
            refreshAccountDataUseCase = get(),
            coroutineScope = get()
        )
    }

    // Built from the usecase-package module and dataset use cases rather than the libraryrewrite
    // ones NewLibraryViewModelFactory takes. Both factories are bound, and they share the singles
    // they have in common, such as GetDownloadableModuleUseCase.
    single<LibraryViewModelFactory> {
        LibraryViewModelFactory(
            application = androidApplication() as LexiApplication,
            downloadModuleUseCase = get(),
            getDownloadableModuleUseCase = get(),
            checkForUpdatesUseCase = get(),
            getDownloadedModulesUseCase = get(),
            deleteModuleUseCase = get(),
            getDownloadedDatasetsUseCase = get(),
            deleteDownloadedDatasetsUseCase = get(),
            startWorkManagerUseCase = get(),
            getAvailableDatasetUseCase = get(),
            sharedPreferencesManager = get<SharedPreferencesManager>()
        )
    }

    // My Packages Module
    single<TrisselsViewModelFactory> {
        // Reads accountManager.ivcDatabase once, when the factory is first requested. As a single,
        // the factory then keeps that reference for the life of the process.
        TrisselsViewModelFactory((androidApplication() as LexiApplication).accountManager.ivcDatabase)
    }


    single<MySubscriptionsViewModelFactory> {
        // GetUnexpiredDatasetsUseCaseImpl is built inline rather than bound, so it exists only
        // inside this factory and cannot be injected elsewhere. Its ServerTimeManager comes from
        // getInstance with androidContext().
        MySubscriptionsViewModelFactory(
            sharedPreferencesManager = get<SharedPreferencesManager>(),
            accountManager = get<AccountManager>(),
            getUnexpiredDatasetsUseCase = GetUnexpiredDatasetsUseCaseImpl(
                get<AccountManager>(),
                ServerTimeManager.getInstance(androidContext())
            )
        )
    }

    // My Index Module
    factory<LexiMobileEdgeService> {
        // Asked of the client on each injection, so a client rebuilt after EdgeServiceAPIClient.clear()
        // (the settings screen's reset) is the one used.
        EdgeServiceAPIClient.getClient(androidApplication() as LexiApplication).lexiMobileEdgeService
    }

    // Koin keys definitions by class, so the ResultSet type argument is not part of the key, and a
    // second CacheDataSource binding would collide with this one.
    single<CacheDataSource<ResultSet>> { CacheDataSourceImpl(androidApplication() as LexiApplication) }
    // As a single, the repository fetches LexiMobileEdgeService once, at its first resolution, and
    // keeps that client. A client rebuilt later through the factory above does not reach it.
    single<EdgeServiceDatasetRepository> { EdgeServiceDatasetRepositoryImpl(get<LexiMobileEdgeService>(), get<CacheDataSource<ResultSet>>()) }
    // Being a factory, each injection gets a new repository and, with it, the edge service client
    // current at that moment.
    factory<GetKidneyDosingAccessTokenRepository> {
        GetKidneyDosingAccessTokenRepositoryImpl(
            api = get<LexiMobileEdgeService>(),
            sharedPrefs = get<SharedPreferencesManager>()
        )
    }
    // The first argument's type is inferred from the implementation's constructor. This use case
    // and IndexesUseCase share the single EdgeServiceDatasetRepository and its cache.
    single<DatasetSummaryUseCase> { DatasetSummaryUseCaseImpl(get(), get<EdgeServiceDatasetRepository>()) }
    single<IndexesUseCase> { IndexUseCaseImpl(get(), get<EdgeServiceDatasetRepository>()) }
    // viewModelOf resolves the constructor arguments from this graph and creates one instance per
    // ViewModelStoreOwner, kept across configuration changes.
    viewModelOf(::OfflineContentViewModel)
    viewModelOf(::IndexSearchViewModel)
    viewModelOf(::AutoUpdateViewModel)
    viewModelOf(::MyAccountViewModel)

    single<DeviceRootCheckUtil> {
        DeviceRootCheckUtil(
            sharedPreferencesManager = get<SharedPreferencesManager>()
        )
    }

    viewModelOf(::KidneyDosingViewModel)

    // Takes the Context binding, which is the application context, so the one shared repository
    // never holds on to an Activity.
    single<RateAppRepository> {
        RateAppRepositoryImpl(
            context = get<Context>(),
            sharedPrefs = get<SharedPreferencesManager>(),
        )
    }

}
