/*
 * Builds a KidneyDosingViewModel for Koin. Invoke resolves the preferences manager, the
 * access-token repository and the account manager from the scope, and ignores call-time
 * parameters.
 */
package com.torretro.android.core.couchbase.di

import androidx.lifecycle.ViewModel
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.data.GetKidneyDosingAccessTokenRepository
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.viewmodel.KidneyDosingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class KidneyDosingViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override operator fun invoke(scope: Scope, defParameters: ParametersHolder): ViewModel {
        // Each lookup is by exact type, so a missing definition makes creation fail here.
        return KidneyDosingViewModel(
            sharedPrefsManager = scope.get<SharedPreferencesManager>(),
            repository = scope.get<GetKidneyDosingAccessTokenRepository>(),
            accountManager = scope.get<AccountManager>()
        )
    }
}
