/*
 * Hands the three dependencies to MySubscriptionsViewModel when a ViewModelProvider asks for it.
 */
package com.torretro.android.core.viewmodel.mysubscription

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.domain.usecase.GetUnexpiredDatasetsUseCase
import com.torretro.android.core.managers.SharedPreferencesManager

class MySubscriptionsViewModelFactory(
    val sharedPreferencesManager: SharedPreferencesManager,
    val accountManager: AccountManager,
    val getUnexpiredDatasetsUseCase: GetUnexpiredDatasetsUseCase,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for any class that MySubscriptionsViewModel is assignable to, ViewModel itself
        // included, gets a new instance. Every other request throws IllegalArgumentException
        // naming both classes.
        if (modelClass.isAssignableFrom(MySubscriptionsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MySubscriptionsViewModel(sharedPreferencesManager,accountManager,getUnexpiredDatasetsUseCase) as T
        }
        throw IllegalArgumentException(javaClass.simpleName + " doesn't have handler for " + modelClass.simpleName)
    }
}
