/*
 * Rewrites each outgoing OkHttp request so it carries a bearer token from TokenUtils, plus two
 * extra headers for customers flagged as IAP in SharedPreferencesManager: a fixed product name and
 * the stored country. The preferences manager is resolved from Koin on first use. The token is
 * looked up again on every call, so a refreshed token is used by the next request.
 */
package com.torretro.android.core.couchbase.interceptor

import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.TokenUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Interceptor class for adding auth headers to a request
 * that requires authentication.
 */

class AuthHeadersInterceptor : Interceptor, KoinComponent {
    private val sharedPrefs: SharedPreferencesManager by inject()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest: Request.Builder = chain.request().newBuilder()
            .apply {
                val tokenUtils = TokenUtils.getInstance(LexiApplication.getApplication()!!)
                addHeader(AUTH_HEADER_KEY, "Bearer ${tokenUtils.getToken()}")

                // The IAP headers are added only when the preference says so; otherwise the
                // request carries just the Authorization header.
                if (sharedPrefs.isIAPCustomer()) {
                    addHeader(X_IAP_PRODUCT_KEY, X_IAP_PRODUCT)
                    addHeader(X_IAP_COUNTRY_KEY, sharedPrefs.iapCountry)
                }
            }

        return chain.proceed(newRequest.build())
    }

    companion object {
        private const val AUTH_HEADER_KEY = "Authorization"
        private const val X_IAP_PRODUCT_KEY = "X-IAP-Product"
        private const val X_IAP_PRODUCT = "com.torretro.Individual.AN.LEXI_COMPLETE_MONTHLY"
        private const val X_IAP_COUNTRY_KEY = "X-IAP-Country"
    }
}
