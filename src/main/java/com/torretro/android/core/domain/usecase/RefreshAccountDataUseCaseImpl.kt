/*
 * Refreshes account data by running a newly built product-list use case. When that use case
 * reports a successful login, it fetches account info and then navigates to the main screen. Both
 * invoke variants follow this flow: the success flag goes to onComplete, and any caught failure
 * becomes a RegistrationResult. A null result means nothing was caught. The callback variant
 * launches on the injected scope's IO dispatcher and passes the result to onResult; the suspend
 * variant runs in the caller's context and returns it.
 */
package com.torretro.android.core.domain.usecase

import android.content.Context
import com.torretro.android.core.R
import com.torretro.android.core.SyncingProductListException
import com.torretro.android.core.couchbase.usecase.GetProdlistUseCaseImpl
import com.torretro.android.core.exceptions.DeviceNotRegisteredException
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.RegistrationResult
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.Log
import java.io.IOException
import java.util.function.Consumer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RefreshAccountDataUseCaseImpl(
    private val getAccountInfoUseCase: GetAccountInfoFromEdgeServiceUseCase,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val application: LexiApplication
) : RefreshAccountDataUseCase {

    /**
     * A new instance is assigned on every invoke call, so no instance is reused between calls.
     */
    private var prodListUseCase: GetProdlistUseCaseImpl? = null

    override fun invoke(onComplete: Consumer<Boolean>, onResult: (RegistrationResult?) -> Unit) {
        // Built per call from the application's account manager and the edge service client that
        // the application provides.
        prodListUseCase = GetProdlistUseCaseImpl(
            application.accountManager,
            EdgeServiceAPIClient
                .getClient(application)
                .lexiMobileEdgeService,
            sharedPreferencesManager,
            context,
            application
        )

        // Returns at once; the blocking account-info fetch, the navigation and the onResult call
        // all run on an IO-dispatcher thread.
        coroutineScope.launch(Dispatchers.IO) {
            var registrationResult: RegistrationResult? = null

            try {
                prodListUseCase?.invoke { onSuccessfulLogin ->
                    if (onSuccessfulLogin) {
                        // Runs synchronously before navigation, so account info is fetched before
                        // the main screen is requested.
                        getAccountInfoUseCase.invokeBlocking()
                        // Continue to main
                        NavigationManager.continueToMainAfterLogin(context)
                    }
                    // The flag reaches onComplete only after the fetch and navigation for a
                    // successful login have been carried out.
                    onComplete.accept(onSuccessfulLogin)
                }
            } catch (e: DeviceNotRegisteredException) {
                Log.e(javaClass.name, "$e - this shouldn't happen after registration since we just registered!")
                // Code 0 with the generic unexpected-error text is used for every failure except
                // IOException.
                registrationResult = RegistrationResult(
                    0,
                    context.getString(R.string.unexpected_error)
                )
            } catch (e: SyncingProductListException) {
                Log.e(javaClass.name, e.message)
                registrationResult = RegistrationResult(
                    0,
                    context.getString(R.string.unexpected_error)
                )
            } catch (e: IOException) {
                Log.e(javaClass.name, e.message)
                FirebaseAnalyticsManager.logNetworkError(e)

                val errorString = context.getString(R.string.cant_connect_to_server_error_with_support)
                val toll_free_number_string = context.resources.getString(R.string.tollFreePhoneNumber)
                // Network failures are the only case that gets code 102; every literal "$1" in the
                // support message is replaced by the toll-free number string.
                val errorMessage: String = errorString.replace("\$1", toll_free_number_string)
                registrationResult = RegistrationResult(102, errorMessage)
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates. It must stay above the catch-all
                // Exception branch, which would otherwise swallow it.
                throw e
            } catch (e: Exception) {
                // Any other exception is logged and reported with the generic error message.
                Log.e(javaClass.name, e.message)
                registrationResult = RegistrationResult(
                    0,
                    context.getString(R.string.unexpected_error)
                )
            }

            // Receives null when the product-list call finished without throwing; it is skipped
            // when the coroutine is cancelled.
            onResult(registrationResult)
        }
    }

    /**
     * Same flow without launching. The blocking account fetch runs on the caller's dispatcher, and
     * the result is returned instead of being passed to a callback.
     */
    override suspend operator fun invoke(onComplete: Consumer<Boolean>): RegistrationResult? {
        prodListUseCase = GetProdlistUseCaseImpl(
            application.accountManager,
            EdgeServiceAPIClient
                .getClient(application)
                .lexiMobileEdgeService,
            sharedPreferencesManager,
            context,
            application
        )

        var registrationResult: RegistrationResult? = null

        try {
            // The field was assigned just above, so the non-null assertion holds here.
            prodListUseCase!!.invoke { onSuccessfulLogin ->
                if (onSuccessfulLogin) {
                    getAccountInfoUseCase.invokeBlocking()
                    // Continue to main
                    NavigationManager.continueToMainAfterLogin(context)
                }
                onComplete.accept(onSuccessfulLogin)
            }
        } catch (e: DeviceNotRegisteredException) {
            Log.e(javaClass.name, "$e - this shouldn't happen after registration since we just registered!")
            registrationResult = RegistrationResult(
                0,
                context.getString(R.string.unexpected_error)
            )

        } catch (e: SyncingProductListException) {
            Log.e(javaClass.name, e.message)
            registrationResult = RegistrationResult(
                0,
                context.getString(R.string.unexpected_error)
            )
        } catch (e: IOException) {
            Log.e(javaClass.name, e.message)
            FirebaseAnalyticsManager.logNetworkError(e)

            val errorString = context.getString(R.string.cant_connect_to_server_error_with_support)
            val toll_free_number_string = context.resources.getString(R.string.tollFreePhoneNumber)
            val errorMessage: String = errorString.replace("\$1", toll_free_number_string)
            registrationResult = RegistrationResult(102, errorMessage)

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(javaClass.name, e.message)
            registrationResult = RegistrationResult(
                0,
                context.getString(R.string.unexpected_error)
            )
        }

        return registrationResult
    }

}
