package com.torretro.android.core.service.edge

import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import java.net.URISyntaxException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Sends each request to the scheme, host and port of the stored usage-events target URL, putting any
 * path that URL carries before the original path.
 */
class UsageEventsHostSelectionInterceptor(private val lexiApplication: LexiApplication) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val originalRequest: Request = chain.request()
    // Read on every request, so a changed target URL applies to the next call.
    val usageEventsTargetUrl: HttpUrl? = this.usageEventsTargetUrl.toHttpUrlOrNull()
    val components: HttpUrl = originalRequest.url
    val newRequest: Request = originalRequest.newBuilder()
      .url(
        HttpUrl.Builder()
          .scheme(usageEventsTargetUrl!!.scheme)
          .host(usageEventsTargetUrl.toUrl().toURI().host)
          .port(usageEventsTargetUrl.port)
          .addPathSegments(getPathSegments(usageEventsTargetUrl, components.encodedPath))
          .encodedQuery(components.encodedQuery)
          .build()
      )
      .build()

    // Proceed with the modified request
    return chain.proceed(newRequest)
  }

  private val usageEventsTargetUrl: String
    get() {
      val sharedPreferencesManager =
        SharedPreferencesManager.getInstance(lexiApplication)
      return sharedPreferencesManager.getUsageEventsTargetUrl()
    }

  @Throws(URISyntaxException::class)
  fun getPathSegments(host: HttpUrl?, encodedPath: String): String {
    val segmentExtension = evaluateNewRequestAdditionalSegment(host)
    // The path's own leading "/" is dropped: the segments are added after the host's root.
    val path = encodedPath.removePrefix("/")
    return if (segmentExtension.isNotEmpty()) segmentExtension + path else path
  }

  @Throws(URISyntaxException::class)
  fun evaluateNewRequestAdditionalSegment(usageEventLocation: HttpUrl?): String {
    val base: String = usageEventLocation.toString()
    val remove = usageEventLocation!!.resolve("/").toString()
    return base.removePrefix(remove)
  }
}
