/*
 * Creates SearchResultsViewModel for a ViewModelProvider by forwarding the ten dependencies the
 * factory holds: the search-term, calculator-search and monograph use cases, the account,
 * service-call, preferences and server-info managers, the application, the all-modules use case
 * and the rate-app repository. A request for any class that SearchResultsViewModel cannot be
 * assigned to throws IllegalArgumentException naming the factory and the requested class.
 */
package com.torretro.android.core.couchbase

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torretro.android.core.couchbase.search.SearchResultsViewModel
import com.torretro.android.core.couchbase.usecase.GetMonographUseCase
import com.torretro.android.core.couchbase.usecase.search.CalculatorsSearchUseCase
import com.torretro.android.core.couchbase.usecase.search.SearchTermUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.domain.usecase.GetAllModulesUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.managers.rateapp.RateAppRepository
import com.torretro.android.core.managers.servicecall.ServiceCallManager
import com.torretro.android.core.service.edge.ServerInfoDataManager

class SearchViewModelFactory constructor(
    private val searchTermUseCase: SearchTermUseCase,
    private val getMonographUseCase: GetMonographUseCase,
    private val calculationSearchUseCase: CalculatorsSearchUseCase,
    private val accountManager: AccountManager,
    private val application: Application,
    private val serviceCallManager: ServiceCallManager,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val serverInfoDataManager: ServerInfoDataManager,
    private val getAllModulesUseCase: GetAllModulesUseCase,
    private val rateAppRepository: RateAppRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true for SearchResultsViewModel or a supertype such as ViewModel, so
        // those requests all receive a SearchResultsViewModel.
        if (!modelClass.isAssignableFrom(SearchResultsViewModel::class.java))
            throw IllegalArgumentException("${this::class.java.simpleName} doesn't have handler for ${modelClass.simpleName}")

        // Arguments are positional: calculationSearchUseCase goes second and getMonographUseCase
        // third, the reverse of this constructor's order, so any reordering must still match the
        // SearchResultsViewModel parameter order.
        return SearchResultsViewModel(
            searchTermUseCase,
            calculationSearchUseCase,
            getMonographUseCase,
            accountManager,
            application,
            serviceCallManager,
            sharedPreferencesManager,
            serverInfoDataManager,
            getAllModulesUseCase,
            rateAppRepository
        ) as T
    }
}
