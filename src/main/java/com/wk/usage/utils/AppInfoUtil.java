package com.wk.usage.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's name and version from the package manager.
 */
public class AppInfoUtil {

    private AppInfoUtil() {
    }

    /**
     * The versionName of the installed package, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app's label as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
