/*
 * OkHttp interceptor that adds an Authorization header to each outgoing request, carrying the
 * account manager's device id as a Bearer token, or an empty value while no device id is known.
 */
package com.torretro.android.core.service.edge;

import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class AuthHeadersInterceptor implements Interceptor {

  public static final String XAuthorization = "Authorization";
  private static final String kDeviceIDNotSet = "NOT_SET";

  /**
   * Caches the last non-empty device id, so a later empty value from the account manager leaves
   * the previous id in place.
   */
  private String deviceId = kDeviceIDNotSet;
  private LexiApplication lexiApplication;

  public AuthHeadersInterceptor(LexiApplication application) {
    lexiApplication = application;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request newRequest = chain.request();
    Request.Builder builder = newRequest.newBuilder();

    if (lexiApplication.getAccountManager() != null && !StringUtils.isEmpty(lexiApplication.getAccountManager().getDeviceId())) {
      deviceId = lexiApplication.getAccountManager().getDeviceId();
    }

    // addHeader appends instead of replacing, so an Authorization header already on the request
    // stays alongside this one; a device id equal to NOT_SET in any letter case also yields the
    // empty value.
    builder.addHeader(XAuthorization, deviceId.equalsIgnoreCase(kDeviceIDNotSet) ? "" : "Bearer " + deviceId);
    newRequest = builder.build();

    return chain.proceed(newRequest);
  }
}
