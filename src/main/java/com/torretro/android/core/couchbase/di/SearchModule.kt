/*
 * Registers the search feature's dependencies with Koin. Definitions marked single are built once
 * per container and shared, while factory ones are rebuilt on every injection. Definitions that
 * take an activity must be resolved with parametersOf(activity), and they pass that activity on to
 * the nested definitions that need it. Every definition that casts androidApplication() to
 * LexiApplication needs the app to be that type, or resolution throws ClassCastException.
 */
package com.torretro.android.core.couchbase.di

import androidx.appcompat.app.AppCompatActivity
import com.couchbase.lite.ResultSet

import com.torretro.android.core.couchbase.SearchViewModelFactory
import com.torretro.android.core.couchbase.data.DocumentRepository
import com.torretro.android.core.couchbase.data.DocumentRepositoryImpl
import com.torretro.android.core.couchbase.data.cache.CacheDataSource
import com.torretro.android.core.couchbase.data.cache.CacheDataSourceImpl
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import com.torretro.android.core.couchbase.usecase.GetMonographUseCase
import com.torretro.android.core.couchbase.usecase.GetMonographUseCaseImpl
import com.torretro.android.core.couchbase.usecase.search.CalculationSearchUseCaseImpl
import com.torretro.android.core.couchbase.usecase.search.CalculatorsSearchUseCase
import com.torretro.android.core.couchbase.usecase.search.SearchTermUseCase
import com.torretro.android.core.couchbase.usecase.search.SearchTermUseCaseImpl
import com.torretro.android.core.data.EdgeServiceDatasetRepository
import com.torretro.android.core.data.EdgeServiceDatasetRepositoryImpl
import com.torretro.android.core.data.EdgeServiceSearchRepository
import com.torretro.android.core.domain.usecase.GetAllModulesUseCase
import com.torretro.android.core.domain.usecase.GetAllModulesUseCaseImpl
import com.torretro.android.core.managers.servicecall.ServiceCallManagerFactory
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.search.LexiSearchManager
import com.torretro.android.core.search.LexiSearchManagerFactory
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.service.edge.UserFeaturesDataManager

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val searchModule = module{
    // Factory, so each injection gets a new repository over the edge service taken from the
    // application's API client.
    factory<EdgeServiceSearchRepository> { EdgeServiceSearchRepository(EdgeServiceAPIClient.getClient(androidApplication() as LexiApplication).lexiMobileEdgeService) }
    // Single, so one shared instance; both get() calls are resolved by type from definitions
    // registered in Koin.
    single<DocumentRepository> { DocumentRepositoryImpl(androidApplication(), get(), get()) }
    single<ServerInfoDataManager> { ServerInfoDataManager.getInstance(androidApplication()) }
    single<UserFeaturesDataManager> { UserFeaturesDataManager(androidApplication()) }
    // Callers must supply an AppCompatActivity; the manager is rebuilt for each activity rather
    // than shared.
    factory<LexiSearchManager> { (activity: AppCompatActivity) -> LexiSearchManagerFactory().getSearchManager(activity) }
    // The first get forwards the activity so the parameterized search-manager definition can
    // resolve; the other five are resolved by type alone.
    factory<SearchTermUseCase> { (activity: AppCompatActivity) -> SearchTermUseCaseImpl(get{parametersOf(activity)}, get(), get(), get(), get(), get()) }
    factory<CalculatorsSearchUseCase> { (activity: AppCompatActivity) -> CalculationSearchUseCaseImpl(get{parametersOf(activity)},get()) }
    single<GetAllModulesUseCase> { GetAllModulesUseCaseImpl(get(), androidApplication() as LexiApplication, get()) }

    // The first and third arguments forward the activity to parameterized definitions; the service
    // call manager is built for this activity on each resolution.
    factory { (activity: SearchResultsActivity) -> SearchViewModelFactory(get{parametersOf(activity)}, get(), get{parametersOf(activity)}, (androidApplication() as LexiApplication).accountManager, androidApplication(), ServiceCallManagerFactory().getServiceCallManager(activity as AppCompatActivity), get(), get(), get(), get()) }

        single<GetMonographUseCase> { GetMonographUseCaseImpl(get(), androidApplication() as LexiApplication, get()) }

        single<CacheDataSource<ResultSet>> { CacheDataSourceImpl(androidApplication() as LexiApplication) }

        // Single, sharing one repository built on the edge service client plus one dependency
        // resolved by type.
        single<EdgeServiceDatasetRepository> { EdgeServiceDatasetRepositoryImpl(EdgeServiceAPIClient.getClient(androidApplication() as LexiApplication).lexiMobileEdgeService, get()) }


}
