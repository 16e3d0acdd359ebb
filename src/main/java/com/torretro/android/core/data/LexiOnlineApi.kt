/*
 * Retrofit interface that fetches raw media bytes over HTTP. The factory builds a fresh OkHttp
 * client with request logging for whatever base URL it is given.
 */
package com.torretro.android.core.data

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

interface LexiOnlineApi {
    companion object {
        fun createWithBaseUrl(base: String): LexiOnlineApi {
            val logging = HttpLoggingInterceptor()// can be Level.BASIC, HEADERS, or BODY
            // BASIC logs request and response lines only, not headers or bodies.
            logging.level = HttpLoggingInterceptor.Level.BASIC
            val client =
                OkHttpClient.Builder().addInterceptor(logging).build()
            // Retrofit throws if the base URL's path does not end in "/".
            return Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .build()
                .create(LexiOnlineApi::class.java)
        }
    }

    @GET
    suspend fun downloadMedia(@Url url: String): Response<ResponseBody>
}
