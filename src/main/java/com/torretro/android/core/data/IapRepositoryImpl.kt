/*
 * Answers in-app purchase questions from values held in shared preferences. It also turns the
 * callback-based refresh of the IAP manager into a suspend call.
 */
package com.torretro.android.core.data

import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.managers.IAPManager
import com.torretro.android.core.managers.SharedPreferencesManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class IapRepositoryImpl constructor(
    private val iapManager: IAPManager,
    private val sharedPrefs: SharedPreferencesManager
) : IapRepository {

    override suspend fun isIapCustomer(): Boolean {
        return sharedPrefs.isIAPCustomer()
    }

    override suspend fun isRegistrationCompleted(): Boolean {
        return sharedPrefs.registrationCompleted
    }

    override suspend fun getIapExpiration(): Long {
        return sharedPrefs.iapExpiration.toLong()
    }

    override suspend fun refreshIapInfo(): Boolean {
        // Suspends until the manager calls one of the listener methods. A null or false result and
        // any reported error all resume with false, so refresh failures are never thrown to the
        // caller.
        return suspendCancellableCoroutine<Boolean> { cont ->
            iapManager.updateIAPInfo(object : OnCompleteListener<Boolean> {
                override fun results(items: Boolean?) {
                    cont.resume(items == true)
                }

                override fun error(exception: Exception) {
                    cont.resume(false)
                }
            })
        }
    }
}
