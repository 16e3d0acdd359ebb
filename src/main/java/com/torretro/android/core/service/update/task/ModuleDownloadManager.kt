/*
 * Provides blocking helpers that download module content through ModuleDownloadApiClient, either
 * saving a response to a file, returning a parsed string response, or fetching a zip that is
 * unzipped into the cache directory and moved into a target folder as a module database. When the
 * server's content-delivery feature is enabled, the unzipped database is first re-encrypted with
 * SQLCipher through encryptDatabase. Each download call blocks the calling thread with
 * runBlocking, creates its own progress-reporting client, and wraps any failure inside the
 * coroutine in UpdateException.
 */
package com.torretro.android.core.service.update.task

import com.torretro.android.core.couchbase.utils.unzip
import com.torretro.android.core.managers.DatabaseEncryptionManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.ProgressListener
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.service.update.UpdateException
import com.torretro.android.core.service.update.UpdateInterruptedException
import com.torretro.android.core.utils.FileUtils
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Static utility class responsible for downloading module databases.
 * Is not a RESTful API client itself, but a wrapper for [ModuleDownloadApiClient].
 */
class ModuleDownloadManager {

    companion object {

        // region - Public Functions

        @JvmStatic
        @Throws(UpdateException::class, UpdateInterruptedException::class)
        fun downloadToFile(file: File, url: String, progressListener: ProgressListener) {
            // The calling thread is held here until both the download and the write to disk have
            // finished.
            runBlocking {
                val client = ModuleDownloadApiClient.createWithProgress(progressListener)
                try {
                    // Tracking is recorded before the request is sent, so it happens even if the
                    // download later fails.
                    ModuleDownloadCrashlyticsTracker.recordNonFatalIfTrackedModuleDownload(
                        url = url,
                        source = "ModuleDownloadManager.downloadToFile"
                    )

                    FileUtils.writeResponseBodyToFile(client.downloadFile(url), file)
                } catch (e: Throwable) {
                    // Any throwable from tracking, downloading or writing reaches callers only as
                    // an UpdateException.
                    throw UpdateException(e)
                }
            }
        }

        @JvmStatic
        @Throws(UpdateException::class, UpdateInterruptedException::class)
        fun downloadString(url: String, listener: ProgressListener): PartialUpdateTask.PartialUpdateResponse {
            // The client is created outside the try block, so a failure while creating it is not
            // wrapped in UpdateException.
            val client = ModuleDownloadApiClient.createWithProgress(listener)

            return runBlocking {
                try {
                    client.downloadString(url)
                } catch (e: Throwable) {
                    throw UpdateException(e)
                }
            }
        }

        @JvmStatic
        @Throws(UpdateException::class, UpdateInterruptedException::class)
        fun downloadUnzipToFolder(
            folder: File,
            url: String,
            downloadProgressListener: ProgressListener,
            unzipProgressListener: ProgressListener? = null,
            moduleName: String
        ) {
            // This is declared outside runBlocking so the downloaded zip can be deleted on both
            // the failure path and the success path.
            var downloadFile: File? = null
            runBlocking {
                val client = ModuleDownloadApiClient.createWithProgress(downloadProgressListener)
                try {
                    ModuleDownloadCrashlyticsTracker.recordNonFatalIfTrackedModuleDownload(
                        url = url,
                        source = "ModuleDownloadManager.downloadUnzipToFolder"
                    )

                    val responseBody = client.downloadFile(url)

                    // The cache file takes the last URL segment as its name, so
                    // ".../modules/core.zip" gives "core.zip".
                    val filename = url.substringAfterLast("/")
                    downloadFile = FileUtils.writeResponseBodyToFolder(responseBody, LexiApplication.getApplication().cacheDir, filename )
                    // A null unzip result becomes an IOException, which the catch below wraps in
                    // UpdateException.
                    val unZippedFile =  unzip(downloadFile, LexiApplication.getApplication().cacheDir, unzipProgressListener)
                        ?: throw IOException("Unzip failed: $filename")
                    if (unZippedFile != null) {
                        // Encryption is done in place in the cache, so the file moved into the
                        // folder is already encrypted.
                        if (ServerInfoDataManager.getInstance(LexiApplication.getApplication()).isContentDeliveryFeatureEnabled()) {
                            encryptDatabase(unZippedFile)
                        }
                        // The destination name comes from moduleName, not from the archive, so
                        // moduleName "core" gives folder/core.db.
                        val dbFile = File(folder, "$moduleName.db")
                        FileUtils.move(unZippedFile, dbFile)
                    }

                } catch (e: Throwable) {
                    // The downloaded zip is removed before rethrowing, so a failed attempt does
                    // not leave it in the cache.
                    downloadFile?.delete()
                    throw UpdateException(e)
                }
            }
            // After a successful move, only the downloaded zip remains to be removed.
            downloadFile?.delete()
        }

        @Suppress("DEPRECATION")
        @Throws(IOException::class)
        fun encryptDatabase(unencryptedDB: File) {
                // This temporary file in the cache directory receives the encrypted copy.
                val tempEncryptedFile = File.createTempFile(
                    "sqlcipherutils",
                    "tmp",
                    LexiApplication.getApplication().cacheDir
                )

                val unencryptedDatabase =
                    SQLiteDatabase.openDatabase(unencryptedDB.path, "", null, 0, null)

                // The temporary file is attached under a key derived from the original database
                // path, sqlcipher_export copies the schema and data into it, and DETACH releases
                // it before the source is closed.
                try {
                // Disable memory security
                unencryptedDatabase.rawExecSQL("PRAGMA cipher_memory_security = OFF;")

                // Encrypt the unencrypted DB to a new file
                unencryptedDatabase.rawExecSQL(
                    "ATTACH DATABASE '${tempEncryptedFile.path}' AS encrypted KEY '${
                        DatabaseEncryptionManager.getDatabasePassword(
                            unencryptedDB.path
                        )
                    }';"
                )
                unencryptedDatabase.rawExecSQL("SELECT sqlcipher_export('encrypted');")
                unencryptedDatabase.rawExecSQL("DETACH DATABASE encrypted;")
                } catch (e: Throwable) {
                    // On failure, the source is closed and the partial encrypted copy is deleted,
                    // leaving the unencrypted file in place.
                    unencryptedDatabase.close()
                    tempEncryptedFile.delete()
                    throw e
                }

                // Close the database
                unencryptedDatabase.close()
                // The plaintext file is deleted and the encrypted copy is renamed onto its path,
                // so the key derived from that path matches the file now stored there.
                unencryptedDB.delete()

                // Move the encrypted DB to the original name.
                tempEncryptedFile.renameTo(unencryptedDB)
        }

        /**
         * Cancels all module downloads in progress.
         */
        @JvmStatic
        fun cancelAllModuleDownloads() {
            // Cancellation is handed to ModuleDownloadApiClient, which owns the in-flight
            // downloads.
            ModuleDownloadApiClient.cancellAllDownloads()
        }

        // endregion

    }

}
