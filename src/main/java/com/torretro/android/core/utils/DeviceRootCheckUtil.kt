package com.torretro.android.core.utils

import android.os.Build
import com.torretro.android.core.managers.SharedPreferencesManager
import java.io.File

/**
 * Tells whether the device looks rooted: a build signed with test keys, an su binary in one of
 * the places root tools install it, or a superuser app. The developer setting "simulate rooted
 * device" (SharedPreferencesManager.isRootedDevice) makes it report rooted as well.
 */
class DeviceRootCheckUtil(private val sharedPreferencesManager: SharedPreferencesManager) {

    fun isRooted(): Boolean =
        sharedPreferencesManager.isRootedDevice || hasTestKeys() || hasSuBinary() || hasSuperuserApp()

    private fun hasTestKeys(): Boolean = Build.TAGS?.contains(TEST_KEYS) == true

    private fun hasSuBinary(): Boolean = SU_PATHS.any { File(it).exists() }

    private fun hasSuperuserApp(): Boolean = SUPERUSER_APPS.any { File(it).exists() }

    private companion object {
        const val TEST_KEYS = "test-keys"

        val SU_PATHS = listOf(
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/su",
            "/system/bin/.ext/su",
            "/system/bin/failsafe/su",
            "/system/sd/xbin/su",
            "/system/usr/we-need-root/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/cache/su",
            "/dev/su",
        )

        val SUPERUSER_APPS = listOf(
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
        )
    }
}
