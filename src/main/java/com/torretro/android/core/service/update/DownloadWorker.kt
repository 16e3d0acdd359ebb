/*
 * Runs as a WorkManager coroutine job that downloads a list of module database ZIP files, unzips
 * them into app storage, optionally encrypts each database with SQLCipher and records when each
 * module was last updated. doWork reads the module names, fetches all missing ones in parallel
 * through downloadAllModules, then verifies that every module's database file is on disk to pick
 * success, retry or failure. Each module streams its ZIP into the cache directory while reporting
 * percent progress, then unzipToFolder extracts, encrypts and moves the database. A
 * shared-preferences flag marks a download as in progress for the length of the run.
 */
package com.torretro.android.core.service.update

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.utils.unzip
import com.torretro.android.core.managers.DatabaseEncryptionManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.ProgressListener
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.service.update.task.ModuleDownloadApiClient
import com.torretro.android.core.service.update.task.ModuleDownloadCrashlyticsTracker
import com.torretro.android.core.utils.AccountManagerUtils
import com.torretro.android.core.utils.FileUtils
import com.torretro.android.core.utils.TimeUtils
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import net.zetetic.database.sqlcipher.SQLiteDatabase
import okhttp3.ResponseBody

class DownloadWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Holds the in-progress flag and the per-module last-update text written by this worker.
     */
    private val sharedPreferencesManager = SharedPreferencesManager.getInstance(context)

    companion object {
        /**
         * Checks if DownloadWorker is currently running
         * @param context Android context
         * @return true if worker is active (RUNNING or ENQUEUED), false otherwise
         */
        fun isDownloadWorkerActive(context: Context): Boolean {
            val workManager = WorkManager.getInstance(context)
            // get() blocks the calling thread until WorkManager returns the work list, so this
            // should not be called on the main thread.
            val workInfos = workManager.getWorkInfosByTag("module_download").get()
            return workInfos.any { workInfo ->
                workInfo.state == WorkInfo.State.RUNNING || workInfo.state == WorkInfo.State.ENQUEUED
            }
        }
    }

    // Global coroutine exception handler
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        // Print exception stack trace within coroutine
        exception.printStackTrace()
    }

    override suspend fun doWork(): Result {
        // The flag is set before input is checked; the failure and success exits clear it, but the
        // retry branch leaves it set while the rerun is pending.
        sharedPreferencesManager.setDownloadInProgress(applicationContext,true)
        val moduleNames = inputData.getStringArray("modules")?.toList()
            ?: run {
                sharedPreferencesManager.setDownloadInProgress(applicationContext,false)
                return Result.failure()
            }

        // Download errors inside a module are not always thrown, so success is judged by the file
        // check below rather than by downloadAllModules returning normally.
        return try {
            downloadAllModules(moduleNames, applicationContext)

            if (checkAllFilesExist(moduleNames, applicationContext)) {
                sharedPreferencesManager.setDownloadInProgress(applicationContext,false)
                Result.success()
            } else {
                // Retry only on the first attempt
                if (runAttemptCount <= 0) {
                    Result.retry() // Retry mechanism
                } else {
                    sharedPreferencesManager.setDownloadInProgress(applicationContext,false)
                    Result.failure() // Failure due to missing files
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            sharedPreferencesManager.setDownloadInProgress(applicationContext,false)
            Result.failure() // Failure due to exception
        }
    }

    private suspend fun downloadAllModules(moduleNames: List<String>, context: Context) {
        // All module downloads run concurrently on the IO dispatcher; inside coroutineScope an
        // exception in one async cancels the others and is rethrown here, reaching the catch in
        // doWork.
        coroutineScope {
            moduleNames.map { moduleName ->
                async(Dispatchers.IO) {
                    val moduleNameLc = moduleName.lowercase()
                    // A module whose database file already exists is skipped, so a rerun only
                    // fetches what is still missing.
                    if (checkFileExists(context, moduleNameLc)) {
                        true
                    } else {
                        val url =
                            "lexiMobileEdge/download/module/$moduleNameLc/$moduleNameLc.db.zip"
                        val link =
                            (context.applicationContext as LexiApplication).getServicesAddress(url)
                        // A null address from getServicesAddress throws here, failing the whole
                        // batch through doWork's catch.
                        downloadAndUnzipModule(link!!, moduleNameLc, context)
                    }
                }
            }.awaitAll()
        }
    }

    // Download and unzip module with exception handling
    // Throws exceptions up to the outer coroutine function for error handling
    suspend fun downloadAndUnzipModule(url: String, moduleName: String, context: Context) {
        withContext(Dispatchers.IO + coroutineExceptionHandler) {
            val dbName = getDBName(moduleName)
            // Resets the module's progress to 0 before any bytes arrive.
            DownloadProgressManager.updateProgress(getDBName(moduleName), 0)

            // Download file
            val downloadedFile = downloadZipFile(url, "$moduleName.zip", moduleName).getOrNull()

            // Unzip to target folder
            downloadedFile?.let {
                runCatching {
                    unzipToFolder(File(LexiApplication.getApplication().filesDir, dbName), downloadedFile)

                    // Save last update time for module
                    saveLastUpdatedForModule(moduleName)

                    DownloadProgressManager.updateProgress(getDBName(moduleName), 101)
                }.onFailure {
                    ModuleDownloadCrashlyticsTracker.recordNonFatalIfTrackedModuleDownloadFailed(
                        url,
                        moduleName,
                        "DownloadWorker.downloadAndUnzipModule",
                        it,
                    )
                    // Rethrows after tracking, so an unzip, encryption or move error cancels the
                    // other downloads and makes doWork return failure.
                    throw it
                }
            }
        }
    }

    // Download ZIP file
    private suspend fun downloadZipFile(url: String, fileName: String, moduleName: String): kotlin.Result<File> {
        return withContext(Dispatchers.IO) {
            val service = ModuleDownloadApiClient.create()
            runCatching {
                // Records the attempt for tracked modules before the request is made.
                ModuleDownloadCrashlyticsTracker.recordNonFatalIfTrackedModuleDownload(
                    url,
                    "DownloadWorker.downloadZipFile",
                )
                val body: ResponseBody = service.downloadFile(url)
                // The ZIP is written to the cache directory as <moduleName>.zip, so a later run of
                // the same module overwrites it.
                val destinationFile = File(LexiApplication.getApplication().cacheDir, fileName)

                // Download ZIP file to cache directory
                val contentLength = body.contentLength()
                body.byteStream().use { inputStream ->
                    destinationFile.outputStream().use { outputStream ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var totalBytesRead = 0L
                        var bytesRead: Int
                        while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                            outputStream.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead
                            // contentLength is -1 when the server sends no length, and the guard
                            // also avoids dividing by zero; progress is then not reported.
                            if (contentLength > 0) {
                                // Integer division truncates, e.g. 512 bytes read of 2048 gives
                                // 25, and the value reaches 100 only at the last chunk.
                                val progress = (totalBytesRead * 100 / contentLength).toInt()
                                DownloadProgressManager.updateProgress(getDBName(moduleName), progress)
                            }
                        }
                    }
                }
                destinationFile
            }.onFailure { throwable ->
                ModuleDownloadCrashlyticsTracker.recordNonFatalIfTrackedModuleDownloadFailed(
                    url,
                    moduleName,
                    "DownloadWorker.downloadZipFile",
                    throwable,
                )
            }
        }
    }

    // Unzip file to target folder
    private fun unzipToFolder(folder: File, downloadedFile: File, unzipProgressListener: ProgressListener? = null) {
        // runBlocking lets this non-suspending function call the suspending unzip, blocking the
        // current IO thread until it ends.
        runBlocking {
            runCatching {
                // Extracts into the cache directory first, so encryption happens before the file
                // reaches its final folder.
                val unzippedFile = unzip(downloadedFile, LexiApplication.getApplication().cacheDir, unzipProgressListener)
                unzippedFile?.let {
                    val serverInfoManager = ServerInfoDataManager.getInstance(LexiApplication.getApplication())
                    if (serverInfoManager.isContentDeliveryFeatureEnabled()) {
                        // Encrypt the database
                        encryptDatabase(it)
                    }
                    // Move file to destination folder
                    val folderFile = File(folder, it.name)
                    // The destination keeps the extracted file's own name, which checkFileExists
                    // expects to be <dbName>.db.
                    FileUtils.move(it, folderFile)
                }
            }.onFailure { throwable ->
                throw UpdateException(throwable)
            }
            // Removes the downloaded ZIP once extraction succeeds.
            if (downloadedFile.exists()) {
                downloadedFile.delete()
            }
        }
    }

    // Encrypt database
    @Throws(IOException::class)
    fun encryptDatabase(unencryptedDB: File) {
        // Temporary target in the cache directory that receives the encrypted copy.
        val encryptedDB = File.createTempFile(
            "sqlcipherutils",
            "tmp",
            LexiApplication.getApplication().cacheDir
        )

        // Open the database with the Android Database API
        val database = SQLiteDatabase.openDatabase(
            unencryptedDB.path, "", null, SQLiteDatabase.OPEN_READWRITE, null
        )

        // On any error the database is closed and the temporary file deleted, leaving the
        // unencrypted file in place before rethrowing.
        try {
        database.rawExecSQL("PRAGMA cipher_memory_security = OFF;")

        // Attach encrypted database to unencrypted database
        database.rawExecSQL(
            "ATTACH DATABASE '" + encryptedDB.path + "' AS encrypted KEY '" + DatabaseEncryptionManager.getDatabasePassword(unencryptedDB.path) + "';"
        )

        // Export database to the attached encrypted database
        database.rawExecSQL("SELECT sqlcipher_export('encrypted');")

        // Detach newly encrypted database
        database.rawExecSQL("DETACH DATABASE encrypted;")
        } catch (e: Throwable) {
            database.close()
            encryptedDB.delete()
            throw e
        }
        // The database must be closed before its file is deleted and replaced.
        database.close()
        unencryptedDB.delete()
        // Renaming onto the original path means the caller's File object now points at the
        // encrypted database.
        encryptedDB.renameTo(unencryptedDB)
    }

    fun checkFileExists(context: Context, moduleName: String): Boolean {
        val dbName = getDBName(moduleName)
        // Looks for filesDir/<dbName>/<dbName>.db, the folder that downloadAndUnzipModule extracts
        // into.
        val file = File(context.filesDir, "$dbName/$dbName.db")
        return file.exists()
    }

    private fun checkAllFilesExist(moduleNames: List<String>, context: Context): Boolean {
        // Names are lowercased here as in downloadAllModules, so both check the same paths; an
        // empty list yields true and the worker succeeds.
        return moduleNames.all { moduleName ->
            val moduleNameLc = moduleName.lowercase()
            checkFileExists(context, moduleNameLc)
        }
    }

    fun getDBName(moduleName: String): String {
        // The match is exact, so callers lowercase first: "Trissels" becomes "trissels" and maps
        // to "1504_trissels", while "ABC" simply becomes "abc".
        if (moduleName == "trissels") {
            return "1504_trissels"
        }
        return moduleName.lowercase()
    }

    private fun saveLastUpdatedForModule(moduleName: String) {
        // Stored text is the localized last-updated label, a space and the formatted current time.
        val updateDateAndTime = applicationContext.getString(R.string.last_updated) + " " + TimeUtils.getTimeFormatted()
        sharedPreferencesManager.setLastUpdate(moduleName, updateDateAndTime)
        // Failures while looking up the account's product are only printed, so they never fail the
        // module download.
        runCatching {
            val accountManager = LexiApplication.getApplication().accountManager
            val productCode = accountManager?.let {
                AccountManagerUtils.getUnexpiredModules(it, false, false)
            }?.firstOrNull {
                it.productCode.equalsIgnoreCase(moduleName) || it.productName.equalsIgnoreCase(
                    moduleName
                )
            }

            // The same timestamp is also stored under the product title when it is non-blank and
            // differs from the module name, e.g. module "abc" with title "ABC Guide" gets two
            // entries.
            productCode?.title?.takeUnless { it.isBlank() || it == moduleName }?.let { modulePrettyName ->
                sharedPreferencesManager.setLastUpdate(
                    modulePrettyName,
                    updateDateAndTime
                )
            }
        }.onFailure(Throwable::printStackTrace)
    }

    // Case-insensitive comparison that is false when either side is null
    private fun String?.equalsIgnoreCase(other: String?): Boolean {
        return this != null && other != null && this.equals(other, ignoreCase = true)
    }

}
