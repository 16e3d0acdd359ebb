/*
 * Builds GetProdlistUseCaseImpl as a Koin definition function with an expression body. Each call
 * creates a new use case from five scope lookups: the account manager, the edge service, the
 * preferences manager, a Context and the LexiApplication.
 */
package com.torretro.android.core.couchbase.di

import android.content.Context
import com.torretro.android.core.couchbase.usecase.GetProdlistUseCaseImpl
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.LexiMobileEdgeService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class GetProdlistUseCaseFactory : Function2<Scope, ParametersHolder, GetProdlistUseCaseImpl> {
    /**
     * Context and LexiApplication are separate lookups by type, so the scope must resolve both,
     * even when one object serves for each.
     */
    override operator fun invoke(scope: Scope, defParameters: ParametersHolder): GetProdlistUseCaseImpl =
        GetProdlistUseCaseImpl(
            accountManager = scope.get<AccountManager>(),
            lexiMobileEdgeService = scope.get<LexiMobileEdgeService>(),
            sharedPreferencesManager = scope.get<SharedPreferencesManager>(),
            context = scope.get<Context>(),
            application = scope.get<LexiApplication>()
        )
}
