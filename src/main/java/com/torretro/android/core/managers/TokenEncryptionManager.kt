/*
 * Stores one SSO token under a single key in an EncryptedSharedPreferences file, with an extra
 * AES/CBC layer applied before storage. saveToken encrypts the token bytes, Base64-encodes them
 * and writes them. retrieveToken reads the same key from the same file, then decodes and decrypts
 * it. Both methods derive the inner key and the master key alias from
 * DatabaseEncryptionManager.getDatabasePassword with the same constants, and they must stay in
 * step or saved tokens can no longer be read.
 */
package com.torretro.android.core.managers

import android.content.Context
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object TokenEncryptionManager {
    private const val TOKEN_PREFS_KEY = "token_prefs"
    private const val MASTER_KEY = "master_key"
    private const val SECURE_PREFS = "secure_prefs"
    private const val TOKEN_KEY = "token_SSO"

    fun saveToken(context: Context, token: String) {
        // This is the inner AES key, whose bytes are later cut or padded to 32.
        val encryptionKey = DatabaseEncryptionManager.getDatabasePassword(TOKEN_KEY).toByteArray()
        val keyAlias = DatabaseEncryptionManager.getDatabasePassword(MASTER_KEY)
        // The alias, scheme and file name must match retrieveToken exactly so that both methods
        // open the same encrypted store.
        val masterKey = MasterKey.Builder(context, keyAlias)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        val encrypted = encrypt(token.toByteArray(), encryptionKey)
        val sharedPreferences = EncryptedSharedPreferences.create(
            context,
            SECURE_PREFS,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        val editor = sharedPreferences.edit()
        // Base64 turns the ciphertext bytes into text for putString, and retrieveToken decodes
        // with the same DEFAULT flag.
        editor.putString(TOKEN_PREFS_KEY, Base64.encodeToString(encrypted, Base64.DEFAULT))
        editor.apply()
    }

    fun retrieveToken(context: Context): String? {
        val encryptionKey = DatabaseEncryptionManager.getDatabasePassword(TOKEN_KEY).toByteArray()
        val keyAlias = DatabaseEncryptionManager.getDatabasePassword(MASTER_KEY)
        val masterKey = MasterKey.Builder(context, keyAlias)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        val sharedPreferences = EncryptedSharedPreferences.create(
            context,
            SECURE_PREFS,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        // Returns null when no token has been saved.
        val result = sharedPreferences.getString(TOKEN_PREFS_KEY, null) ?: return null
        val encrypted = Base64.decode(result, Base64.DEFAULT)
        val token = decrypt(encrypted, encryptionKey)
        // Kotlin's toByteArray() and String(ByteArray) both default to UTF-8, so the saved text
        // round-trips unchanged.
        return String(token)
    }

    private fun encrypt(input: ByteArray, key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // copyOf(32) truncates longer keys and pads shorter ones with zero bytes. For example, a
        // 20-byte password becomes those 20 bytes plus 12 zeros, which is always a 256-bit AES
        // key.
        val keySpec = SecretKeySpec(key.copyOf(32), "AES")
        val ivSpec = IvParameterSpec(ByteArray(16))
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        return cipher.doFinal(input)
    }

    /**
     * Mirrors encrypt step for step, with the same transformation, key sizing and IV, which the
     * stored data needs in order to decrypt.
     */
    private fun decrypt(encryptedToken: ByteArray, key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(key.copyOf(32), "AES")
        val ivParams = IvParameterSpec(ByteArray(16)) // IV of zeros
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams)
        return cipher.doFinal(encryptedToken)
    }
}
