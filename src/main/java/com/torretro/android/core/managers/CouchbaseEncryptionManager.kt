package com.torretro.android.core.managers

import android.util.Base64
import com.torretro.android.core.model.LexiApplication
import java.security.SecureRandom

/**
 * Gives the password that encrypts the local Couchbase databases. It is made once, from 32 random
 * bytes, and kept in the app's encrypted preferences (SharedPreferencesManager), so every later
 * call returns the same password until the app's settings are reset, which clears it together
 * with the databases it opens.
 */
object CouchbaseEncryptionManager {
    /**
     * Keystore provider and alias of the Couchbase key entry that the App Settings reset deletes.
     * This manager makes no entry there itself: the password lives in the encrypted preferences.
     */
    const val ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore"
    const val COUCHBASE_ENCRYPTION_ALIAS = "couchbaseEncryptionKey"

    private const val PASSWORD_BYTES = 32

    val databasePassword: String
        @Synchronized get() {
            val sharedPreferences = SharedPreferencesManager.getInstance(LexiApplication.getApplication())
            val stored = sharedPreferences.getCouchbaseEncryptedPassword()
            if (!stored.isNullOrEmpty()) {
                return stored
            }
            val bytes = ByteArray(PASSWORD_BYTES).also { SecureRandom().nextBytes(it) }
            val newPassword = Base64.encodeToString(bytes, Base64.NO_WRAP)
            sharedPreferences.setCouchbaseEncryptedPassword(newPassword)
            return newPassword
        }
}
