/*
 * Stamps every outgoing OkHttp request with app and device identification headers. The constructor
 * resolves the app version and the phone-or-tablet type once, from the package manager and
 * resources. intercept then copies the request and appends those two cached values plus the model,
 * OS, OS version and locale, which are read fresh on each call. The rebuilt request is passed down
 * the chain.
 */
package com.torretro.android.core.service.edge;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torretro.android.core.R;
import com.torretro.android.core.model.AppType;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.DeviceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor{
    private LexiApplication lexiApplication;
    /**
     * Fallback sent in X-App-Version when the package lookup in the constructor fails.
     */
    private String appVersion = "1.0.0";
    private String appType;
    private String deviceId = kDeviceIDNotSet;

    public static final String XAppVersion = "X-App-Version";
    public static final String XAppType = "X-App-Type";
    public static final String XDeviceModel = "X-Device-Model";
    public static final String XDeviceOS = "X-Device-Os";
    public static final String XDeviceOSVersion = "X-Device-Os-Version";
    public static final String XDeviceLocale = "X-Device-Locale";
    private static final String kDeviceIDNotSet = "NOT_SET";

    public HeadersInterceptor(LexiApplication lexiApplication) {

        this.lexiApplication = lexiApplication;

        try {
            PackageInfo packageInfo =
                    lexiApplication.getPackageManager().getPackageInfo(
                            lexiApplication.getPackageName(), 0);
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Defaults to the phone type; only a true isTablet resource value switches it to the
        // tablet type.
        this.appType = AppType.LOCAL_ANDROID_PHONE.name();
        if (lexiApplication.getResources().getBoolean(R.bool.isTablet)) {
            this.appType = AppType.LOCAL_ANDROID_TABLET.name();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder newRequest = chain.request().newBuilder();

        // addHeader appends rather than replaces, so a request that already carries one of these
        // names reaches the server with both values.
        newRequest.addHeader(XAppType, appType)
                .addHeader(XAppVersion, appVersion)
                .addHeader(XDeviceModel, DeviceUtils.Companion.getModel())
                .addHeader(XDeviceOS, DeviceUtils.Companion.getOS())
                .addHeader(XDeviceOSVersion, DeviceUtils.Companion.getOSVersion())
                .addHeader(XDeviceLocale, DeviceUtils.Companion.getLocale());

        return chain.proceed(newRequest.build());
    }

}
