/*
 * Builds the Retrofit proxies for the edge service and keeps one shared instance of them. The
 * constructor sets up three OkHttp clients that share the header and logging interceptors. One
 * adds AuthHeadersInterceptor, one leaves it out, and one puts UsageEventsHostSelectionInterceptor
 * in front for the legacy auth interface. getClient builds the instance on its first call, and
 * clear drops it so the next call builds it again.
 */
package com.torretro.android.core.service.edge

import android.content.Context
import com.torretro.android.core.couchbase.interceptor.AuthHeadersInterceptor
import com.torretro.android.core.model.LexiApplication
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class EdgeServiceAPIClient private constructor(context: Context) {
    private val initialUsageEventsBaseUrl = "https://x"
    /**
     * The cast throws ClassCastException at construction unless the application context is a
     * LexiApplication.
     */
    var lexiApplication: LexiApplication
    /**
     * All three lateinit proxies are assigned at the end of init, so they are set on any instance
     * that getClient returns.
     */
    lateinit var lexiMobileEdgeService: LexiMobileEdgeService
    lateinit var lexiMobileUnAuthEdgeService: LexiMobileUnAuthEdgeService
    lateinit var lexiMobileEdgeServiceAuthLegacy: LexiMobileAuthEdgeServiceLegacy

    init {
        lexiApplication = context.applicationContext as LexiApplication

        // BASIC logs only the request and response lines, without headers or bodies.
        val loggingInterceptor =
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        val headersInterceptor = HeadersInterceptor(lexiApplication)

        val authInterceptor: Interceptor = AuthHeadersInterceptor()

        // OkHttp runs application interceptors in the order they are added: headersInterceptor,
        // then authInterceptor, then logging, so logging sees the request as the first two left
        // it.
        val okHttpClient = OkHttpClient.Builder().addInterceptor(headersInterceptor)
            .addInterceptor(authInterceptor).addInterceptor(loggingInterceptor)
            .connectTimeout(kConnectionTimeOutSeconds.toLong(), TimeUnit.SECONDS).build()

        // This is the same chain with the auth interceptor left out, and it backs the
        // unauthenticated proxy.
        val unAuthClient = OkHttpClient.Builder()
            .addInterceptor(headersInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(kConnectionTimeOutSeconds.toLong(), TimeUnit.SECONDS).build()

        // edgeServiceHostName must parse as an HTTP URL whose path ends in "/", or
        // Retrofit.Builder.baseUrl throws.
        val mobileEdgeServiceRetrofit =
            Retrofit.Builder().baseUrl(lexiApplication.edgeServiceHostName)
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build()

        val mobileUnAuthEdgeServiceRetrofit =
            Retrofit.Builder().baseUrl(lexiApplication.edgeServiceHostName)
                .addConverterFactory(GsonConverterFactory.create()).client(unAuthClient).build()

        // UsageEventsHostSelectionInterceptor is added first, so it handles each request before
        // the auth, header and logging interceptors.
        val usageEventsAuthClient =
            OkHttpClient.Builder()
                .addInterceptor(
                    UsageEventsHostSelectionInterceptor(lexiApplication)
                )
                .addInterceptor(AuthHeadersInterceptor())
                .addInterceptor(headersInterceptor)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(kConnectionTimeOutSeconds.toLong(), TimeUnit.SECONDS)
                .build()

        // Retrofit needs a base URL at build time, and this one takes the fixed
        // initialUsageEventsBaseUrl together with the usage-events client.
        val authUsageEventsRetrofit =
            Retrofit.Builder()
                .baseUrl(initialUsageEventsBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(usageEventsAuthClient)
                .build()

        // Each proxy sends its calls through the OkHttp client of the Retrofit that created it.
        lexiMobileEdgeService = mobileEdgeServiceRetrofit.create(LexiMobileEdgeService::class.java)
        lexiMobileUnAuthEdgeService =
            mobileUnAuthEdgeServiceRetrofit.create(LexiMobileUnAuthEdgeService::class.java)
        lexiMobileEdgeServiceAuthLegacy =
            authUsageEventsRetrofit.create(LexiMobileAuthEdgeServiceLegacy::class.java)
    }

    companion object {
        /**
         * Only the connect timeout uses this value, so read and write timeouts keep OkHttp's
         * 10-second default.
         */
        private const val kConnectionTimeOutSeconds = 40
        private var edgeServiceAPIClient: EdgeServiceAPIClient? = null

        /**
         * The first call builds the client from the given application. Later calls return the
         * cached instance and ignore the argument.
         */
        fun getClient(application: LexiApplication): EdgeServiceAPIClient {
            if (edgeServiceAPIClient == null) edgeServiceAPIClient =
                EdgeServiceAPIClient(application)

            return edgeServiceAPIClient!!
        }

        /**
         * After clear, the next getClient call builds fresh OkHttp clients and proxies.
         */
        fun clear() {
            edgeServiceAPIClient = null
        }
    }
}
