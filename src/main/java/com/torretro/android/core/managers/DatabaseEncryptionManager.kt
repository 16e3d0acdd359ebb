/*
 * Supplies a password for each database: a random UUID string, created on first request and
 * encrypted with a key held in the Android Keystore. The encrypted password is stored
 * Base64-encoded in shared preferences, keyed by the database file name. The public entry points
 * use the AES/GCM path. That path reuses or creates an AES key, then either stores a new password
 * together with the cipher's IV, or decrypts the stored password using that IV. An RSA key-pair
 * path with PKCS#1 padding follows the same store-or-decrypt flow, without an IV.
 */
package com.torretro.android.core.managers

import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.torretro.android.core.model.LexiApplication
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.util.Calendar
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.security.auth.x500.X500Principal

object DatabaseEncryptionManager {
    /**
     * Created from the application context when the object is first accessed; holds the ciphertext
     * and the IV for each database name.
     */
    private val sharedPreferences = SharedPreferencesManager.getInstance(LexiApplication.getApplication())

    private const val ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore"
    /**
     * Both key paths look up their key under this one keystore alias.
     */
    private const val DATABASE_ENCRYPTION_ALIAS = "databaseEncryptionKey"

    private const val TRANSFORMATION_PRE_M = "RSA/ECB/PKCS1Padding"
    private const val TRANSFORMATION_M = "AES/GCM/NoPadding"

    private const val KEY_ALGORITHM_RSA = "RSA"

    fun getDatabasePassword(databasePath: String): String {
        // Only the file name is kept, so "/a/notes.db" and "/b/notes.db" both map to "notes.db"
        // and share one password.
        val databaseName = File(databasePath).name
        return getSecurePassword(databaseName)
    }

    fun getSecurePassword(key: String) = getDatabasePasswordForM(key)

    private fun getDatabasePasswordPreM(databaseName: String): String {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER)
                .apply {
                    // AndroidKeyStore must be loaded, with a null parameter, before aliases or
                    // entries can be queried.
                    load(null)
                }

        if (!keyStore.containsAlias(DATABASE_ENCRYPTION_ALIAS)) {
            generateSecretKeyPreM()
        }

        // The public key comes from the self-signed certificate created alongside the pair in
        // generateSecretKeyPreM.
        val privateKey = keyStore.getKey(DATABASE_ENCRYPTION_ALIAS, null) as PrivateKey?
        val publicKey = keyStore.getCertificate(DATABASE_ENCRYPTION_ALIAS)?.publicKey

        val encryptedKeyB64 = sharedPreferences.getDatabaseEncryptedPassword(databaseName)
        val encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT)

        // Empty decoded bytes are treated as no stored password for this name, so a new UUID is
        // encrypted and saved, and the plain value is returned.
        if (encryptedKey.isEmpty()) {
            val newKey = UUID.randomUUID().toString()
            encryptPasswordPreM(databaseName, publicKey, newKey)
            return newKey
        }

        return getDecryptedPasswordPreM(privateKey, encryptedKey)
    }

    private fun getDatabasePasswordForM(databaseName: String): String {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER).apply {
            load(null)
        }

        val keyStoreEntry = keyStore.getEntry(DATABASE_ENCRYPTION_ALIAS, null)
        // If the alias is absent or does not hold a secret-key entry, the safe cast gives null and
        // a new AES key is generated.
        val secretKey = (keyStoreEntry as? KeyStore.SecretKeyEntry)?.secretKey
                ?: generateSecretKeyForM()

        val encryptedPasswordB64 = sharedPreferences.getDatabaseEncryptedPassword(databaseName)
        val encryptedPassword = Base64.decode(encryptedPasswordB64, Base64.DEFAULT)
        if (encryptedPassword.isEmpty()) {
            val newPassword = UUID.randomUUID().toString()
            encryptPasswordForM(databaseName, secretKey, newPassword)
            return newPassword
        }

        return getDecryptedPasswordForM(databaseName, secretKey, encryptedPassword)
    }

    @Suppress("DEPRECATION")
    private fun generateSecretKeyPreM() {
        val kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA, ANDROID_KEYSTORE_PROVIDER)

        // The certificate is valid from now until 25 years later.
        val start = Calendar.getInstance()
        val end = Calendar.getInstance().apply {
            add(Calendar.YEAR, 25)
        }

        val spec = KeyPairGeneratorSpec.Builder(LexiApplication.getApplication())
                .setAlias(DATABASE_ENCRYPTION_ALIAS)
                .setSubject(X500Principal("CN=$DATABASE_ENCRYPTION_ALIAS"))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()

        kpg.initialize(spec)
        // The returned pair is not kept; callers read it back from the keystore by alias.
        kpg.generateKeyPair()
    }

    private fun generateSecretKeyForM(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE_PROVIDER)
        // The key accepts only GCM with no padding, which matches TRANSFORMATION_M; the keystore
        // refuses other modes for this key.
        keyGenerator.init(
                KeyGenParameterSpec.Builder(DATABASE_ENCRYPTION_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT).run {
                    setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    build()
                })

        return keyGenerator.generateKey()
    }

    private fun encryptPasswordPreM(databaseName: String, publicKey: PublicKey?, uuid: String) {
        val inputCipher = Cipher.getInstance(TRANSFORMATION_PRE_M)
        inputCipher.init(Cipher.ENCRYPT_MODE, publicKey)

        val encrypted = inputCipher.doFinal(uuid.toByteArray())
        val encryptedB64 = Base64.encodeToString(encrypted, Base64.DEFAULT)

        sharedPreferences.setDatabaseEncryptedPassword(databaseName, encryptedB64)
    }

    private fun encryptPasswordForM(databaseName: String, secretKey: SecretKey, uuid: String) {
        val inputCipher = Cipher.getInstance(TRANSFORMATION_M)
        // No IV is supplied, so the provider picks one during init; it is saved before doFinal
        // because decryption needs the same IV.
        inputCipher.init(Cipher.ENCRYPT_MODE, secretKey)
        storeHash(databaseName, inputCipher.iv)
        // GCM appends a 16-byte tag, so the 36-byte UUID becomes 52 bytes of ciphertext.
        val encrypted = inputCipher.doFinal(uuid.toByteArray())
        val encryptedPasswordB64 = Base64.encodeToString(encrypted, Base64.DEFAULT)
        sharedPreferences.setDatabaseEncryptedPassword(databaseName, encryptedPasswordB64)
    }

    // Stores the GCM IV needed to decrypt the password later
    private fun storeHash(databaseName: String, secretIV: ByteArray) {
        val inputCipherHash = Base64.encodeToString(secretIV, Base64.DEFAULT)
        sharedPreferences.setDatabaseEncryptedHash(databaseName, inputCipherHash)
    }

    private fun getDecryptedPasswordForM(databaseName: String, secretKey: SecretKey, encryptedPassword: ByteArray): String {
        val cipher = Cipher.getInstance(TRANSFORMATION_M)
        val encryptedKeyExtra = Base64.decode(sharedPreferences.getDatabaseEncryptedHash(databaseName), Base64.DEFAULT)
        // The 128-bit tag length matches the default used when encrypting; a stored IV that does
        // not belong to this ciphertext makes doFinal fail tag verification.
        val spec = GCMParameterSpec(128, encryptedKeyExtra)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
        // Kotlin's String(ByteArray) and toByteArray() both use UTF-8, so the UUID text
        // round-trips unchanged.
        return String(cipher.doFinal(encryptedPassword))
    }

    private fun getDecryptedPasswordPreM(privateKey: PrivateKey?, encryptedPassword: ByteArray): String {
        val cipher = Cipher.getInstance(TRANSFORMATION_PRE_M)
        // Only the private key, read from the keystore, can reverse the PKCS#1 encryption done
        // with the certificate's public key.
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        return String(cipher.doFinal(encryptedPassword))
    }
}
