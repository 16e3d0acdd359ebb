/*
 * Registers shared Koin singletons: a view-model factory built on a live-search use case, that use
 * case's four dependencies, and a network watcher. Each `single` is created lazily on first
 * request and then reused, so the factory and every other consumer share one
 * LiveSearchUseCaseImpl.
 */
package com.torretro.android.core.couchbase.di

import com.torretro.android.core.activity.v2.BaseViewModelFactory
import com.torretro.android.core.couchbase.data.DocumentRepository
import com.torretro.android.core.couchbase.usecase.search.LiveSearchUseCase
import com.torretro.android.core.couchbase.usecase.search.LiveSearchUseCaseImpl
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.network.general.NetworkWatcher
import com.torretro.android.core.network.general.NetworkWatcherImpl
import com.torretro.android.core.service.edge.ServerInfoDataManager
import org.koin.dsl.module

val baseModule = module {

    // Declaration order does not matter, because `get` resolves LiveSearchUseCase only when this
    // factory is first created.
    single { BaseViewModelFactory(liveSearchUseCase = get<LiveSearchUseCase>()) }

    // DocumentRepository is bound in indexModule, so this definition resolves only when that
    // module is loaded alongside this one.
    single<LiveSearchUseCase> {
        LiveSearchUseCaseImpl(
            accountManager = get<AccountManager>(),
            serverInfoDataManager = get<ServerInfoDataManager>(),
            sharedPreferencesManager = get<SharedPreferencesManager>(),
            documentRepository = get<DocumentRepository>(),
        )
    }

    single<NetworkWatcher> { NetworkWatcherImpl() }
}
