/*
 * Builds GetAccountInfoFromEdgeServiceUseCaseImpl as a Koin definition function. Invoke takes the
 * edge service and the preferences manager from the scope it is given and constructs the use case
 * with them.
 */
package com.torretro.android.core.couchbase.di

import com.torretro.android.core.domain.usecase.GetAccountInfoFromEdgeServiceUseCaseImpl
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.edge.LexiMobileEdgeService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class GetAccountInfoFromEdgeServiceUseCaseFactory :
    Function2<Scope, ParametersHolder, GetAccountInfoFromEdgeServiceUseCaseImpl> {
    override operator fun invoke(
        scope: Scope,
        defParameters: ParametersHolder,
    ): GetAccountInfoFromEdgeServiceUseCaseImpl {
        // DefParameters is ignored, so both dependencies must already be registered in the scope
        // when this runs.
        return GetAccountInfoFromEdgeServiceUseCaseImpl(
            lexiMobileEdgeService = scope.get<LexiMobileEdgeService>(),
            sharedPreferencesManager = scope.get<SharedPreferencesManager>()
        )
    }
}
