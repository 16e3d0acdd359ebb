/*
 * Builds RefreshAccountDataUseCaseImpl for Koin with an expression body. It resolves the
 * account-info use case, a Context, a CoroutineScope, the preferences manager and the
 * LexiApplication from the scope.
 */
package com.torretro.android.core.couchbase.di

import android.content.Context
import com.torretro.android.core.domain.usecase.GetAccountInfoFromEdgeServiceUseCase
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCaseImpl
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RefreshAccountDataUseCaseFactory : Function2<Scope, ParametersHolder, RefreshAccountDataUseCaseImpl> {
    /**
     * The CoroutineScope comes from the container rather than being created here, so its lifetime
     * is set by the scope that owns it. The account-info dependency is looked up by its interface
     * type.
     */
    override operator fun invoke(scope: Scope, defParameters: ParametersHolder): RefreshAccountDataUseCaseImpl =
        RefreshAccountDataUseCaseImpl(
            getAccountInfoUseCase = scope.get<GetAccountInfoFromEdgeServiceUseCase>(),
            context = scope.get<Context>(),
            coroutineScope = scope.get<CoroutineScope>(),
            sharedPreferencesManager = scope.get<SharedPreferencesManager>(),
            application = scope.get<LexiApplication>()
        )
}
