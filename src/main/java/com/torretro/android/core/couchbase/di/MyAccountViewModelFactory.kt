/*
 * Builds a MyAccountViewModel for Koin from the preferences manager, the MSAL authentication
 * manager and two account use cases, all taken from the scope. Call-time parameters are never
 * read.
 */
package com.torretro.android.core.couchbase.di

import androidx.lifecycle.ViewModel
import com.torretro.android.core.auth.msal.MsalAuthenticationManager
import com.torretro.android.core.domain.usecase.GetAccountInfoFromEdgeServiceUseCase
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.viewmodel.myaccount.MyAccountViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MyAccountViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override operator fun invoke(scope: Scope, defParameters: ParametersHolder): ViewModel {
        // Both use cases are requested by interface type, while the use-case factories here return
        // the Impl classes, so those definitions must also be bound to these interfaces for the
        // lookups to succeed.
        return MyAccountViewModel(
            sharedPreferencesManager = scope.get<SharedPreferencesManager>(),
            msalAuthenticationManager = scope.get<MsalAuthenticationManager>(),
            getAccountInfoFromEdgeServiceUseCase = scope.get<GetAccountInfoFromEdgeServiceUseCase>(),
            refreshAccountDataUseCase = scope.get<RefreshAccountDataUseCase>()
        )
    }
}
