/*
 * Registers with Koin how to build the monograph feature's repositories, data sources, use cases
 * and view-model factory, filling each constructor argument from the graph by its type. Most
 * bindings are single, so one shared instance is built lazily on first request and then reused.
 * The hyperlink gateway, the two use cases built on it, the view-model factory and the HTML
 * post-processor are factory bindings, built anew on each request. The hosting activity is never
 * stored in the graph: a caller requests MonographViewModelFactory with parametersOf(activity),
 * and that value is passed down through HandleHyperlinkMonographUseCase and
 * CheckMonographAudioUseCase to MonographHyperlinkGateway.
 */
package com.torretro.android.core.couchbase.di

import androidx.appcompat.app.AppCompatActivity
import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource
import com.torretro.android.core.couchbase.data.DataSetRepository
import com.torretro.android.core.couchbase.data.DataSetRepositoryImpl
import com.torretro.android.core.couchbase.data.DocumentRepository
import com.torretro.android.core.couchbase.data.DocumentRepositoryImpl
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.data.MonographHyperlinkGateway
import com.torretro.android.core.couchbase.data.MonographHyperlinkGatewayImpl
import com.torretro.android.core.couchbase.data.cache.CacheDataSource
import com.torretro.android.core.couchbase.data.cache.CacheDataSourceImpl
import com.torretro.android.core.couchbase.monograph.LexiMonographHtmlPostProcessor
import com.torretro.android.core.couchbase.monograph.MonographMoreBottomSheetViewModel
import com.torretro.android.core.couchbase.monograph.MonographViewModelFactory
import com.torretro.android.core.couchbase.usecase.GetDatasetFieldsUseCase
import com.torretro.android.core.couchbase.usecase.GetDatasetFieldsUseCaseImpl
import com.torretro.android.core.couchbase.usecase.GetDatasetInfoUseCase
import com.torretro.android.core.couchbase.usecase.GetDatasetInfoUseCaseImpl
import com.torretro.android.core.couchbase.usecase.GetMonographHtmlUseCase
import com.torretro.android.core.couchbase.usecase.GetMonographHtmlUseCaseImpl
import com.torretro.android.core.couchbase.usecase.GetMonographUseCase
import com.torretro.android.core.couchbase.usecase.GetMonographUseCaseImpl
import com.torretro.android.core.couchbase.usecase.monograph.AddToFavoritesUseCase
import com.torretro.android.core.couchbase.usecase.monograph.AddToFavoritesUseCaseImpl
import com.torretro.android.core.couchbase.usecase.monograph.AddToHistoryUseCase
import com.torretro.android.core.couchbase.usecase.monograph.AddToHistoryUseCaseImpl
import com.torretro.android.core.couchbase.usecase.monograph.CheckForUpdatesUseCase
import com.torretro.android.core.couchbase.usecase.monograph.CheckForUpdatesUseCaseImpl
import com.torretro.android.core.couchbase.usecase.monograph.CheckMonographAudioUseCase
import com.torretro.android.core.couchbase.usecase.monograph.CheckMonographAudioUseCaseImpl
import com.torretro.android.core.couchbase.usecase.monograph.GetDocumentByIdUseCase
import com.torretro.android.core.couchbase.usecase.monograph.GetDocumentByIdUseCaseImpl
import com.torretro.android.core.couchbase.usecase.monograph.GetMoreMenuStructureUseCase
import com.torretro.android.core.couchbase.usecase.monograph.GetMoreMenuStructureUseCaseImpl
import com.torretro.android.core.couchbase.usecase.monograph.HandleHyperlinkMonographUseCase
import com.torretro.android.core.couchbase.usecase.monograph.HandleHyperlinkMonographUseCaseImpl
import com.torretro.android.core.couchbase.usecase.monograph.RemoveFromFavoritesUseCase
import com.torretro.android.core.couchbase.usecase.monograph.RemoveFromFavoritesUseCaseImpl
import com.torretro.android.core.couchbase.usecase.monograph.RetrieveRemoteDocumentsUseCase
import com.torretro.android.core.couchbase.usecase.monograph.RetrieveRemoteDocumentsUseCaseImpl
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.data.EdgeServiceDatasetRepository
import com.torretro.android.core.data.EdgeServiceDatasetRepositoryImpl
import com.torretro.android.core.data.LexiMonographMediaRepository
import com.torretro.android.core.data.LexiMonographMediaRepositoryImpl
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.service.edge.ServerInfoDataManager
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

/**
 * Koin module for Monograph feature dependencies.
 * Provides monograph-specific use cases, repositories and factories.
 */
val monographModule = module {

    // Dataset Repository
    single<DataSetRepository> {
        // Each get() is resolved from the type of the matching constructor parameter, so changing
        // the constructor's parameter types changes which bindings are pulled in.
        DataSetRepositoryImpl(get(), get(), get())
    }

    // Document Repository
    single<DocumentRepository> {
        // androidApplication() supplies the Application context Koin was started with; the other
        // two arguments are resolved by type.
        DocumentRepositoryImpl(androidApplication(), get(), get())
    }

    // Use Cases
    single<GetMonographUseCase> {
        // The cast fails with a ClassCastException when the app object is not a LexiApplication,
        // and because this is a single that failure surfaces on the first request for
        // GetMonographUseCase.
        GetMonographUseCaseImpl(get(), androidApplication() as com.torretro.android.core.model.LexiApplication, get())
    }

    single<GetMonographHtmlUseCase> {
        // Built once and shared, so any state it holds is shared by every consumer of
        // GetMonographHtmlUseCase.
        GetMonographHtmlUseCaseImpl(androidApplication(), get())
    }

    single<GetDatasetFieldsUseCase> {
        GetDatasetFieldsUseCaseImpl(get())
    }

    // Data sources
    single<LexiDataSource<ResultSet>> {
        // Consumers asking for LexiDataSource<ResultSet>, such as MonographHyperlinkGatewayImpl,
        // get this one shared CouchbaseLexiDataSource.
        CouchbaseLexiDataSource(androidApplication(), get())
    }

    // Favorites and history use cases
    single<AddToFavoritesUseCase> {
        // AccountManager is looked up twice: once to read its favoritesDb and once to pass the
        // manager itself, in that order.
        AddToFavoritesUseCaseImpl(
            get<com.torretro.android.core.dao.AccountManager>().favoritesDb,
            get<com.torretro.android.core.dao.AccountManager>()
        )
    }

    single<RemoveFromFavoritesUseCase> {
        // Mirrors the add-to-favorites binding, taking the same favoritesDb first and the
        // AccountManager second.
        RemoveFromFavoritesUseCaseImpl(
            get<com.torretro.android.core.dao.AccountManager>().favoritesDb,
            get<com.torretro.android.core.dao.AccountManager>()
        )
    }

    single<AddToHistoryUseCase> {
        // The argument order here is the reverse of the favorites bindings: the manager comes
        // first and its historyDb second.
        AddToHistoryUseCaseImpl(
            get<com.torretro.android.core.dao.AccountManager>(),
            get<com.torretro.android.core.dao.AccountManager>().historyDb
        )
    }

    single<GetDocumentByIdUseCase> {
        GetDocumentByIdUseCaseImpl(get())
    }

    // Shared preferences
    single<SharedPreferencesManager> {
        // The single keeps whatever getInstance returns on first resolution, and every get() for
        // SharedPreferencesManager returns that object, including the view-model factory's last
        // argument.
        SharedPreferencesManager.getInstance(androidApplication())
    }

    // MonographViewModelFactory - takes the hosting activity as parameter
    factory<MonographViewModelFactory> { (activity: androidx.appcompat.app.AppCompatActivity) ->
        MonographViewModelFactory(
            get(), // GetMonographHtmlUseCase
            get(), // GetMonographUseCase
            get { parametersOf(activity) }, // HandleHyperlinkMonographUseCase
            get(), // GetMoreMenuStructureUseCase
            get(), // AddToFavoritesUseCase
            get(), // RemoveFromFavoritesUseCase
            get(), // AddToHistoryUseCase
            get(), // GetDatasetFieldsUseCase
            get { parametersOf(activity) }, // CheckMonographAudioUseCase
            get(), // GetDatasetInfoUseCase
            get(), // CheckForUpdatesUseCase
            get(), // RetrieveRemoteDocumentsUseCase
            get(), // NetworkWatcher
            get()  // SharedPreferencesManager
        )
    }

    // Server Info Data Manager
    single<ServerInfoDataManager> {
        // Like the preferences binding, this wraps an existing getInstance accessor so Koin hands
        // out the same object that accessor returns.
        ServerInfoDataManager.getInstance(androidApplication())
    }

    // Monograph hyperlink handling
    factory<MonographHyperlinkGateway> { (activity: AppCompatActivity) ->
        MonographHyperlinkGatewayImpl(
            activity,
            get(), // SharedPreferencesManager
            get(), // LexiDataSource
            get(), // DocumentRepository
            get(), // AccountManager
            get()  // LexiMonographMediaRepository
        )
    }

    // The activity is destructured from the request's parameters, so this binding can only be
    // resolved with parametersOf(activity); the inner get forwards it to build a fresh
    // MonographHyperlinkGatewayImpl.
    factory<HandleHyperlinkMonographUseCase> { (activity: AppCompatActivity) ->
        HandleHyperlinkMonographUseCaseImpl(get { parametersOf(activity) })
    }

    // Because the gateway is a factory, this use case gets its own gateway instance, separate from
    // the one inside HandleHyperlinkMonographUseCase, even for the same activity.
    factory<CheckMonographAudioUseCase> { (activity: AppCompatActivity) ->
        CheckMonographAudioUseCaseImpl(get { parametersOf(activity) })
    }

    // Monograph post-processing
    factory<LexiMonographHtmlPostProcessor> {
        // A factory binding, so each injection point receives a new post-processor.
        LexiMonographHtmlPostProcessor(get())
    }

    // Monograph more menu
    single<GetMoreMenuStructureUseCase> {
        // The manager is resolved once into a local and passed as the middle argument, between two
        // by-type lookups.
        val accountManager = get<AccountManager>()
        GetMoreMenuStructureUseCaseImpl(
            get(),
            accountManager,
            get()
        )
    }

    // Dataset Info
    single<GetDatasetInfoUseCase> {
        // GetDatasetInfoUseCase and CheckForUpdatesUseCase each take one by-type dependency and
        // are shared singles.
        GetDatasetInfoUseCaseImpl(get())
    }

    single<CheckForUpdatesUseCase> {
        CheckForUpdatesUseCaseImpl(get())
    }

    // Cache and edge service
    single<CacheDataSource<ResultSet>> {
        // The same LexiApplication cast applies here; this cache is the shared
        // CacheDataSource<ResultSet> for any binding that requests that type.
        CacheDataSourceImpl(androidApplication() as LexiApplication)
    }

    single<EdgeServiceDatasetRepository> {
        // The service interface comes from EdgeServiceAPIClient directly rather than from Koin, so
        // it is fetched only once, when this single is first built; only the second argument is
        // resolved by type.
        EdgeServiceDatasetRepositoryImpl(
            EdgeServiceAPIClient.getClient(androidApplication() as LexiApplication).lexiMobileEdgeService,
            get()
        )
    }

    single<RetrieveRemoteDocumentsUseCase> {
        // Shared by the view-model factory through its RetrieveRemoteDocumentsUseCase argument.
        RetrieveRemoteDocumentsUseCaseImpl(get())
    }

    single<LexiMonographMediaRepository> {
        // Shared with MonographHyperlinkGatewayImpl, which takes it as its last argument, so every
        // gateway instance uses this one repository.
        LexiMonographMediaRepositoryImpl(get(), get())
    }
    
    // MonographMoreBottomSheetViewModel
    viewModelOf(::MonographMoreBottomSheetViewModel)
}
