package com.torretro.android.core.utils

import android.content.Context
import com.torretro.android.core.interfaces.OnCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * Unpacks the content a registration hands over: args[0] is the content key and args[1] the path
 * of the downloaded encrypted zip, e.g. ".../content.zip.aes". The zip is decrypted next to it,
 * extracted into the app's managed folder, and both downloaded files are then deleted.
 */
class DecryptUtil(private val context: Context) {

    /**
     * Works on a background thread and reports on the main thread: results(true) once the content
     * is in place, error(...) when the arguments are missing or the content cannot be decrypted or
     * extracted.
     */
    fun decryptContent(args: Array<String>?, listener: OnCompleteListener<Boolean>) {
        CoroutineScope(Dispatchers.IO).launch {
            val failure = try {
                unpack(args)
                null
            } catch (e: Exception) {
                e
            }
            withContext(Dispatchers.Main) {
                if (failure == null) listener.results(true) else listener.error(failure)
            }
        }
    }

    private fun unpack(args: Array<String>?) {
        val key = args?.getOrNull(0)
        val encryptedPath = args?.getOrNull(1)
        if (key.isNullOrEmpty() || encryptedPath.isNullOrEmpty() || !encryptedPath.contains('.')) {
            throw IllegalArgumentException("No content key and file to decrypt")
        }
        val zipPath = encryptedPath.substring(0, encryptedPath.lastIndexOf('.'))
        try {
            if (!AESEncryption.decrypt(key, encryptedPath)) {
                throw IOException("Could not decrypt $encryptedPath")
            }
            if (!AESEncryption.unzipFile(AppUtil.getInstance(context).getAndroidManagedPath(), zipPath)) {
                throw IOException("Could not extract $zipPath")
            }
        } finally {
            File(encryptedPath).delete()
            File(zipPath).delete()
        }
    }
}
