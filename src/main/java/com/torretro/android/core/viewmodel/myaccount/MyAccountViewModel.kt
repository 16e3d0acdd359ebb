/*
 * Publishes account info through one LiveData of ResultWrapper. getCachedUserAccountInfo emits
 * stored data at once. fetchAccountInfo queries the edge service on an IO coroutine; when that
 * returns null, it starts a second coroutine that runs the account-data refresh. Exceptions in
 * either coroutine become a Failure through the shared handler.
 */
package com.torretro.android.core.viewmodel.myaccount

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torretro.android.core.auth.msal.MsalAuthenticationManager
import com.torretro.android.core.domain.usecase.GetAccountInfoFromEdgeServiceUseCase
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AccountInfo
import com.torretro.android.core.utils.ResultWrapper
import java.util.function.Consumer
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyAccountViewModel(
    val sharedPreferencesManager: SharedPreferencesManager,
    val msalAuthenticationManager: MsalAuthenticationManager,
    private val getAccountInfoFromEdgeServiceUseCase: GetAccountInfoFromEdgeServiceUseCase,
    private val refreshAccountDataUseCase: RefreshAccountDataUseCase,
) : ViewModel() {

    /**
     * Holds cached, server and failure results alike. It is set with value on the main thread and
     * with postValue from the background coroutines.
     */
    val accountInfoLiveData = MutableLiveData<ResultWrapper<AccountInfo?>>()
    /**
     * Both launches below use this handler, so an exception thrown by either use case reaches
     * observers as a Failure instead of going unhandled.
     */
    private val coroutineExceptionHandler = object: CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // we should notify to view
            accountInfoLiveData.postValue(ResultWrapper.Failure(exception))
        }
    }
    /**
     * Sets the value directly, so it must be called on the main thread. Cached data is flagged
     * fromServer = false so the view can tell it from fresh data.
     */
    fun getCachedUserAccountInfo() {
        accountInfoLiveData.value = ResultWrapper.Success(sharedPreferencesManager.getAccountInfo(),fromServer = false)
    }

    private suspend fun getAccountInfoFromEdge(): AccountInfo? =
        getAccountInfoFromEdgeServiceUseCase()

    /**
     * Success is posted only for a non-null result. A null result goes to the refresh path, which
     * posts nothing if the refresh succeeds, so the LiveData keeps its previous value.
     */
    fun fetchAccountInfo() {
        viewModelScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            val accountInfo = getAccountInfoFromEdge()
                if (accountInfo != null) {
                    accountInfoLiveData.postValue(ResultWrapper.Success(accountInfo,fromServer = true))
                } else {
                    // reload the product refresh screen
                   reloadProdListAfterAccountInfoFailure()
                }
        }
    }

    private fun reloadProdListAfterAccountInfoFailure() {
        viewModelScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            // postValue lets this callback work whichever thread the use case calls it on. A true
            // result leaves the LiveData unchanged.
            val refreshCallBack = Consumer<Boolean> { isSuccess ->
                // after account api failure sending this refresh state to UI to update and show alert
                if (!isSuccess) {
                    accountInfoLiveData.postValue(ResultWrapper.Failure(Throwable("Account-info request failed")))
                }
            }
            refreshAccountDataUseCase(refreshCallBack)
        }
    }

}
