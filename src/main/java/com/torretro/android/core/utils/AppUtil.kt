package com.torretro.android.core.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import com.torretro.android.core.AppUtilFlavored
import java.io.File

/**
 * App-wide facts for one context: the hosts of the current environment, which come from
 * AppUtilFlavored and so from the stored AppSettings, the app's version, and the folders the
 * databases live in.
 */
class AppUtil(private val context: Context) {

    fun updateServer(): String = AppUtilFlavored.updateServer(context)

    fun couchBaseAdminGateway(): String = AppUtilFlavored.couchBaseGateway(context)

    fun couchBaseGatewaySigningKey(): String = AppUtilFlavored.couchBaseGatewaySigningKey(context)

    fun edgeServer(): String = AppUtilFlavored.edgeServer(context)

    fun environmentType(): String = AppUtilFlavored.environmentType(context)

    fun isDevelopersMenuEnabled(): Boolean = AppUtilFlavored.isDevelopersMenuEnabled(context)

    /**
     * The versionName of the installed package, or "" when the package manager has none.
     */
    fun appVersion(): String = packageInfo()?.versionName ?: ""

    /**
     * The version code of the installed package as text, or "" when the package manager has none.
     */
    fun appBuildNumber(): String {
        val info = packageInfo() ?: return ""
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toString()
        }
    }

    /**
     * The app's private files folder, where product databases, history, favorites and notes are
     * kept, without a trailing "/".
     */
    fun getAndroidManagedPath(): String = context.filesDir.absolutePath

    /**
     * The folder on shared external storage, named after the package, that older versions kept
     * their files in. It is only looked up, never created.
     */
    @Suppress("DEPRECATION")
    fun getExternalPath(): String =
        File(Environment.getExternalStorageDirectory(), context.packageName).absolutePath

    /**
     * The "lexicomp" folder in the app's data directory that older versions kept their files in.
     * It is only looked up, never created.
     */
    fun getOldInternalPath(): String =
        File(context.applicationInfo.dataDir, OLD_INTERNAL_FOLDER).absolutePath

    private fun packageInfo() = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * getInstance keeps one AppUtil for the application context of the first caller.
     */
    companion object : SingletonHolder<AppUtil, Context>({ AppUtil(it.applicationContext ?: it) }) {
        private const val OLD_INTERNAL_FOLDER = "lexicomp"

        fun isProdBuild(): Boolean = AppUtilFlavored.isProdBuild()
    }
}
