/*
 * Builds Retrofit clients for a Couchbase sync gateway and its document endpoints. The interface
 * declares suspend calls that open a data-sync session, poll `_changes`, fetch single documents or
 * media by id, and download a prebuilt dataset file. The companion factories bind the interface to
 * one of two base URLs read from SyncUrlsHolder, after the init block has set the host names.
 * Clients made by createWithProgress share one dispatcher, so cancellAllDownloads can stop every
 * download they started.
 */
package com.torretro.android.core.couchbase.session

import com.torretro.android.core.couchbase.SyncUrlsHolder
import com.torretro.android.core.couchbase.interceptor.AuthHeadersInterceptor
import com.torretro.android.core.couchbase.models.CouchbaseDataChannelsResponse
import com.torretro.android.core.couchbase.models.DocChangesRequestBodyModel
import com.torretro.android.core.couchbase.models.DocChangesResponseBodyModel
import com.torretro.android.core.couchbase.models.LexiMonographMediaResponse
import com.torretro.android.core.couchbase.models.LexiMonographResponse
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.ProgressListener
import com.torretro.android.core.network.general.ProgressResponseBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface CouchbaseApi {

    /**
     * The path is relative, so it resolves against whichever base URL the chosen factory used.
     */
    @POST("services/data-sync/databases/lexi-content/sessions/json")
    suspend fun createCouchbaseSession(@Body datasetCodes: CouchbaseSessionRequestBody): CouchbaseDataChannelsResponse

    /**
     * The session cookie is not kept by the client and must be passed as a raw Cookie header on
     * each call.
     */
    @POST("_changes")
    suspend fun checkDocumentChangesStatus(@Header("Cookie") cookie: String, @Body docChangesRequestBodyModel: DocChangesRequestBodyModel):
            DocChangesResponseBodyModel

    @GET
    suspend fun downloadPreBuildDataset(@Url fileUrl: String): ResponseBody

    /**
     * With encoded = true, docId is inserted as given, so characters such as '/' are not
     * percent-escaped and can form extra path segments.
     */
    @GET("{docId}")
    suspend fun getMediaById(@Header("Cookie") cookie: String, @Path("docId", encoded = true)
    docId: String): LexiMonographMediaResponse

    @GET("{docId}")
    suspend fun getDocumentById(@Header("Cookie") cookie: String, @Path("docId", encoded = true)
    docId: String): LexiMonographResponse

    companion object {
        /**
         * Runs once, when the companion is first used, so host names are set before any factory
         * reads a base URL. It is declared above the properties below, so it also runs before
         * progressBaseClient is built.
         */
        init {
            SyncUrlsHolder.initStaticHostNamesIfNeeded(LexiApplication.getApplication().
                couchBaseGatewayServerHostName, SharedPreferencesManager.getInstance(LexiApplication.getApplication()))
        }

        private fun getBASE_URL():String{
            return SyncUrlsHolder.getSyncSessionUrl()
        }

        private fun getBASE_ON_DEMAND_URL():String{
            return SyncUrlsHolder.getSyncGatewayOnDemandUrl()
        }

        /**
         * Each call builds a fresh client with its own dispatcher, aimed at the sync session URL.
         * BASIC logging records only request and response lines. Calls from these clients are not
         * reached by cancellAllDownloads.
         */
        fun create(): CouchbaseApi {
            val logger = HttpLoggingInterceptor()
            logger.apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(logger)
                .addInterceptor(AuthHeadersInterceptor())
                .build()

            return Retrofit.Builder()
                .baseUrl(getBASE_URL())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CouchbaseApi::class.java)
        }


        fun createCouchbaseLexiContentApi(): CouchbaseApi {
            val logger = HttpLoggingInterceptor()
            logger.apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(logger)
                .addInterceptor(AuthHeadersInterceptor())
                .build()

            return Retrofit.Builder()
                .baseUrl(getBASE_ON_DEMAND_URL())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                    .create(CouchbaseApi::class.java)
        }

        /**
         * The shared base client of every client made by createWithProgress is kept here so
         * cancellAllDownloads can reach their common dispatcher; nothing here removes entries.
         */
        private var clientsWithProgress: MutableList<OkHttpClient> = mutableListOf()

        /**
         * Must stay declared after clientsWithProgress, because initializers run in order and the
         * add would otherwise reach an uninitialized list.
         */
        private val progressBaseClient: OkHttpClient = OkHttpClient().also { clientsWithProgress.add(it) }

        fun createWithProgress(progressListener: ProgressListener): CouchbaseApi {
            val logger = HttpLoggingInterceptor()

            logger.level = HttpLoggingInterceptor.Level.BASIC

            // newBuilder shares the base client's dispatcher and connection pool, so the single
            // entry in clientsWithProgress covers every client built here.
            val httpClient = progressBaseClient.newBuilder()
                    // wraps each response body so download progress is reported to the listener
                    .addNetworkInterceptor { chain ->
                        val request = chain.request()
                        // As a network interceptor this runs after the application interceptors
                        // below and sees the server's actual response. Progress is therefore
                        // reported while the body is read.
                        val response = chain.proceed(request)
                        response.newBuilder()
                                .body(ProgressResponseBody(response.body!!, progressListener))
                                .build()
                    }
                    .addInterceptor(logger)
                    .addInterceptor(AuthHeadersInterceptor())
                    .build()

            return Retrofit.Builder()
                    .baseUrl(getBASE_URL())
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(CouchbaseApi::class.java)
        }

        /**
         * Cancels queued and running calls on each stored dispatcher. Because all progress clients
         * share one dispatcher, this aborts every createWithProgress download, and the suspended
         * calls end with an exception.
         */
        fun cancellAllDownloads() {
            clientsWithProgress.forEach {
                it.dispatcher.cancelAll()
            }
        }
    }
}
