/*
 * Retrofit interface for fetching module files and partial-update responses from the gateway host.
 * Factory methods for it live in the companion. createWithProgress builds a new OkHttp client
 * whose network interceptor wraps each response body in a ProgressResponseBody. It also records
 * the client in a shared list so that cancellAllDownloads can cancel that client's calls. create
 * builds an untracked client without progress reporting. Both clients log at BASIC level and
 * attach AuthHeadersInterceptor.
 */
package com.torretro.android.core.service.update.task

import com.torretro.android.core.couchbase.interceptor.AuthHeadersInterceptor
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.ProgressListener
import com.torretro.android.core.network.general.ProgressResponseBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ModuleDownloadApiClient {

    companion object {

        private val BASE_URL = LexiApplication.getApplication().couchBaseGatewayServerHostName

        /**
         * Every client built by createWithProgress is appended here. Access is synchronised on the
         * list itself because downloads may be created and cancelled from different threads.
         */
        private var clientsWithProgress: MutableList<OkHttpClient> = ArrayList()

        fun createWithProgress(progressListener: ProgressListener): ModuleDownloadApiClient {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC

            // Network interceptors run after the application interceptors (logging, auth), on the
            // response as it arrives from the network. Progress is reported as the caller reads
            // the wrapped body.
            val client = OkHttpClient.Builder()
                .addNetworkInterceptor(Interceptor { chain ->
                    val originalResponse = chain.proceed(chain.request())
                    originalResponse.newBuilder()
                        .body(
                            ProgressResponseBody(
                                originalResponse.body!!,
                                progressListener
                            )
                        )
                        .build()
                }
                ).addInterceptor(logging).addInterceptor(AuthHeadersInterceptor()).build()

            synchronized(clientsWithProgress) { clientsWithProgress.add(client) }

            val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            return retrofit.create(ModuleDownloadApiClient::class.java)
        }

        fun create(): ModuleDownloadApiClient {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC

            val client = OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(AuthHeadersInterceptor())
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            return retrofit.create(ModuleDownloadApiClient::class.java)
        }

        /**
         * Cancels both queued and running calls, but only on tracked clients; calls made through
         * create() are left untouched.
         */
        fun cancellAllDownloads() {
            synchronized(clientsWithProgress) {
                for (client in clientsWithProgress) {
                    client.dispatcher.cancelAll()
                }
            }
        }

    }

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

    /**
     * The body is converted into PartialUpdateResponse by Gson.
     */
    @GET
    suspend fun downloadString(@Url fileUrl: String): PartialUpdateTask.PartialUpdateResponse

}
