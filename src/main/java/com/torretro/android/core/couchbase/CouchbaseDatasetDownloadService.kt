/*
 * Downloads prebuilt Couchbase Lite databases for each requested dataset and copies their
 * documents into the app's local database. download() skips models already in modelsInProgress,
 * assigns notification ids, then runs one background coroutine per model. Each link part is
 * streamed to filesDir/<code>/<index>, unzipped, and paired with its key, after which
 * replicateDataset replicates each unzipped database into "main_database".
 * countOfPartsToDatasetMap counts finished replications per code; at the link count, temporary
 * files are deleted and the model goes to downloadedDatasets, while failures and cancel() reset
 * the model, post it to downloadingDatasets and stop the service.
 */
package com.torretro.android.core.couchbase

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.MutableLiveData
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfiguration
import com.couchbase.lite.DatabaseEndpoint
import com.couchbase.lite.EncryptionKey
import com.couchbase.lite.Endpoint
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorChange
import com.couchbase.lite.ReplicatorConfiguration
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.torretro.android.core.couchbase.session.CouchbaseApi
import com.torretro.android.core.couchbase.utils.unzip
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.network.general.ProgressListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.sql.ResultSet
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.io.nameWithoutExtension
import kotlin.random.Random
import kotlin.text.substringAfterLast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.koin.android.ext.android.inject

class CouchbaseDatasetDownloadService: CouchbaseBaseService() {

    companion object {
        /**
         * Splits a download link so its last segment becomes the local file name of the part.
         */
        val LINK_SEPARATOR = "/"

        val PUBLISH_DIFFERENCE_PERCENT = 2

        /**
         * Notification id cancelled at the start of every download() call.
         */
        val TEMP_NOTIFICATION_ID = 999
    }

    /**
     * Read by the progress listener, the copy loop, unzipping and replication; set by cancel() and
     * cleared only when download() is called again.
     */
    var isCanceling: Boolean = false

    /**
     * Dataset id to a random notification id; null until the first download creates it as a
     * synchronized map, and entries are removed when a model's progress is reset.
     */
    var notificationToDatasetMap: MutableMap<String, Int>? = null

    /**
     * Models with a download running; download() ignores any already here, so a model can be
     * requested again only after removeDownloadProgressFromModel takes it out. Copy-on-write lets
     * cancel() iterate while coroutines remove entries.
     */
    val modelsInProgress: MutableList<CouchbaseAvailableDatasetModel> = CopyOnWriteArrayList()

    private val lexiDataSource by inject<LexiDataSource<ResultSet?>>()

    /**
     * Receives models whose progress was reset by failure or cancel; postValue is used because
     * these updates come from background threads.
     */
    val downloadingDatasets by lazy {
        MutableLiveData<CouchbaseAvailableDatasetModel>()
    }

    /**
     * Receives a model once every one of its parts has been replicated.
     */
    val downloadedDatasets by lazy {
        MutableLiveData<CouchbaseAvailableDatasetModel>()
    }

    /**
     * Dataset code to the number of parts whose replication finished; reset to 0 when replication
     * for that code begins.
     */
    var countOfPartsToDatasetMap: MutableMap<String, Int> = hashMapOf()

    var latestPublishedModelProgress: MutableMap<String, Int> = hashMapOf()

    suspend fun download(dataSets: List<CouchbaseAvailableDatasetModel>) {
        isCanceling = false
        removeTempNotification()
        // Holds the requested models that are already in progress; only the remainder is tracked,
        // notified and downloaded.
        val needDownload = dataSets.filter { it in modelsInProgress }

        modelsInProgress.addAll(dataSets.minus(needDownload))
        createNotificationsForDownloads(dataSets.minus(needDownload))
        downloadReplicateDatasets(dataSets.minus(needDownload))
    }

    private fun removeTempNotification() {
        notificationManager.cancel(TEMP_NOTIFICATION_ID)
    }

    protected fun createNotificationsForDownloads(dataSets: List<CouchbaseAvailableDatasetModel>) {
        if (notificationToDatasetMap == null) {
            notificationToDatasetMap = Collections.synchronizedMap(hashMapOf<String, Int>())
        }
        // model.id!! throws for a model without an id; the random value becomes that dataset's
        // notification id.
        dataSets.forEach { model: CouchbaseAvailableDatasetModel ->
            notificationToDatasetMap?.put(model.id!!, Random.nextInt())
        }
    }

    override fun onCreate() {
        // Sets up notificationManager and its channel before the base onCreate runs.
        createTempNotification()
        super.onCreate()
    }



    fun createTempNotification() {
        notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel()
    }

    /**
     * Suspends until all models finish download and replication, each in its own coroutine on the
     * default dispatcher; a null or empty list returns at once.
     */
    suspend fun downloadReplicateDatasets(models: List<CouchbaseAvailableDatasetModel>?) {
        if (!models.isNullOrEmpty()) {
            suspendCoroutine<Boolean> { cor ->
                val remaining = AtomicInteger(models.size)
                models.forEach { model: CouchbaseAvailableDatasetModel ->
                    GlobalScope.launch(Dispatchers.Default) {
                        // A null result means a part failed; replicateDataset then returns without
                        // replicating, and the counter is still decremented.
                        val unzippedDatabasesWithKeys: HashMap<File?, String?>? = downloadAndUnzipDataset(model)
                        replicateDataset(model, unzippedDatabasesWithKeys)
                        // Resumes once every model of the list has been processed
                        if (remaining.decrementAndGet() == 0) {
                            cor.resume(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps part progress to an overall percent, each part getting an equal integer share. With 3
     * parts, 500 of 1000 bytes in part index 1 gives 33 * 500 / 1000 + 33 = 16 + 33 = 49; the
     * dropped remainder means 3 parts end at 99.
     */
    internal fun getDownloadedPercent(bytesRead: Long, contentLength: Long,
                                      parts: Int, currentPartIndex: Int): Int {
        val percentForOnePart = 100 / parts
        // Without a content length (-1) only the finished parts count.
        if (contentLength <= 0) return percentForOnePart * currentPartIndex
        // Multiplies before dividing, in Long arithmetic, so the fraction of the part is not lost
        // to integer division.
        val percent = percentForOnePart * bytesRead / contentLength + percentForOnePart * currentPartIndex

        return percent.toInt()
    }


    private fun notifyServiceBinder(model: CouchbaseAvailableDatasetModel) {
        downloadingDatasets.postValue(model)
    }



    /**
     * Returns filesDir/<code>, or filesDir/<code>/<index> when index is given, creating missing
     * folders; code "abc" and index 2 give filesDir/abc/2.
     */
    fun getFolderForDataset(model: CouchbaseAvailableDatasetModel, index: Int? = null): File {
        val rootDir = baseContext.filesDir.toString() +
            File.separator + model.code
        var dir = File(rootDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        if (index != null) {
            val sub = dir.toString() + File.separator + index
            dir = File(sub)
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }
        return dir
    }

    /**
     * Downloads each link part in order, writes it into its index folder and unzips it there,
     * mapping the unzipped file to that part's key. Parts with no link are skipped and leave the
     * map smaller. Any throwable resets the model, stops the service and returns null from the
     * whole function, abandoning the remaining parts.
     */
    private suspend fun downloadAndUnzipDataset(model: CouchbaseAvailableDatasetModel): HashMap<File?, String?>? {
        val unzippedDatabases = hashMapOf<File?, String?>()

        val downloadLinks: List<CouchbaseAvailableDatasetModel.CouchbaseDownloadLinksList>? = model.downloadLinks
        model.isUpdating = true
        downloadLinks?.forEachIndexed { index, links ->
            val listener = object: ProgressListener {
                override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                    if (!isCanceling) {
                        val percent = getDownloadedPercent(bytesRead, contentLength,
                            downloadLinks.size, index)
                        if (model.totalParts == null) {
                            model.totalParts = downloadLinks.size
                        }
                        model.currentPart = index + 1
                        model.updatePercentComplete = percent
                    }
                }
            }
            // A new API instance per part, so progress is reported through this part's listener.
            val api: CouchbaseApi = CouchbaseApi.createWithProgress(listener)


            links.link?.let {
                try {
                    val body = api.downloadPreBuildDataset(it)
                    val partedFile = writeResponseBodyToDisk(body,
                        model, index)

                    val unzippedDirectory = getFolderForDataset(model, index)
                    val unzippedDatabase = unzipDatabase(partedFile, unzippedDirectory)
                    // A failed write or unzip stores a null key here, which replicateDataset
                    // treats as failure.
                    unzippedDatabases[unzippedDatabase] = links.key
                } catch (exception: Throwable) {
                    exception.printStackTrace()
                    removeDownloadProgressFromModel(model)
                    downloadingDatasets.postValue(model)
                    stop()
                    return null
                }
            }

        }

        return unzippedDatabases
    }

    /**
     * Streams the body into filesDir/<code>/<index>/<last link segment> in 4096-byte chunks.
     * Returns null when canceling, when the model has no links, or on IOException; a cancel during
     * copying breaks out and returns the partial file, which unzipDatabase then rejects because
     * isCanceling is set.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody, model: CouchbaseAvailableDatasetModel,
                                        index: Int): File? {
        if (isCanceling || model.downloadLinks?.count() == 0) {
            body.close()
            return null
        }
        val downloadedPart = getFolderForDataset(model, index)
        val fileName = model.downloadLinks?.get(index)?.link?.substringAfterLast(LINK_SEPARATOR)

        val downloadedFile = File(downloadedPart.toString() + File.separator + fileName)

        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        return try {
            val fileReader = ByteArray(4096)

            body.byteStream().also {
                inputStream = it
            }
            outputStream = FileOutputStream(downloadedFile)

            while (true) {
                if (isCanceling) {
                    break
                }

                val read = inputStream!!.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream!!.write(fileReader, 0, read)
            }

            outputStream!!.flush()

            downloadedFile
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            try {
                inputStream?.close()
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the file produced by unzip into folder, or null when canceling, when no file was
     * written, or when unzipping throws.
     */
    private fun unzipDatabase(file: File?, folder: File): File? {
        return if (isCanceling || file == null) {
            null
        } else {
            try {
                unzip(file, folder)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    }

    /**
     * Synchronized so coroutines of different models run this method one at a time.
     */
    @Synchronized
    private fun replicateDataset(model: CouchbaseAvailableDatasetModel,
                                 unzippedDatabasesWithKeys: HashMap<File?, String?>?) {
        // Reset before any replicator starts so onReplicationFinished counts from zero for this
        // dataset.
        countOfPartsToDatasetMap[model.code!!] = 0
        val localDatabaseConfiguration = lexiDataSource.getDatabaseConfiguration()

        // Skips replication unless every link produced a distinct unzipped file. A skipped link
        // makes the size differ, and a failed part leaves a null key; both abandon the dataset.
        if (unzippedDatabasesWithKeys == null || isCanceling) {
            return
        }
        if (unzippedDatabasesWithKeys.size != model.downloadLinks?.size
            || unzippedDatabasesWithKeys.containsKey(null)) {
            removeDownloadProgressFromModel(model)
            downloadingDatasets.postValue(model)
            stop()
            return
        }

        unzippedDatabasesWithKeys.entries.forEach {
            try {
                var localDatabasseKey: String? = it.value
                val serverDatabaseConfig = DatabaseConfiguration()
                // The unzipped file's parent is taken as the database folder and its grandparent
                // as the directory; for .../abc/0/foo.cblite2/x the directory is .../abc/0 and the
                // name is foo.
                serverDatabaseConfig.directory = it.key?.parentFile?.parentFile.toString()
                // A blank or null key opens the unzipped database without encryption.
                if (!localDatabasseKey.isNullOrBlank()) {
                    serverDatabaseConfig.encryptionKey = EncryptionKey(localDatabasseKey!!)
                }

                val prediction = Database.prediction
                val unzippedDbDirectoryName = it.key!!.parentFile.nameWithoutExtension
                val localDatabaseName = "main_database"
                val serverDatabase = Database(unzippedDbDirectoryName, serverDatabaseConfig)
                // Every part replicates into the same local database, opened with the data
                // source's configuration.
                val localDatabase = Database(localDatabaseName, localDatabaseConfiguration)
                val targetEndpoint: Endpoint = DatabaseEndpoint(localDatabase)

                val replicationConfiguration = ReplicatorConfiguration(serverDatabase, targetEndpoint)
                replicationConfiguration.setReplicatorType(ReplicatorTypeHelper.getReplicatorTypeFor(false, true))
                val replicator = Replicator(replicationConfiguration)

                // Counts a part as done only when the replicator is no longer active, all progress
                // units are completed and no error is reported.
                replicator.addChangeListener { change: ReplicatorChange ->
                    if (repicationIsNotActive(change)) {
                        if (change.status.progress.completed
                            == change.status.progress.total
                            && change.status.error == null) {
                            onReplicationFinished(model)
                        }
                    }
                }

                replicator.start(true)
            } catch (e: CouchbaseLiteException) {
                e.printStackTrace()
                removeDownloadProgressFromModel(model)
                downloadingDatasets.postValue(model)
                stop()
            }

        }
    }

    /**
     * Increments this dataset's finished-part count; only the count equal to the number of links
     * finishes the dataset. With 3 links, counts 1 and 2 do nothing, and 3 deletes
     * filesDir/<code>, resets the model, posts it to downloadedDatasets, stops and records code
     * and name in preferences.
     */
    private fun onReplicationFinished(unzipped: CouchbaseAvailableDatasetModel) {
        var downloadedParts = countOfPartsToDatasetMap[unzipped.code!!]
        downloadedParts = downloadedParts?.plus(1)
        countOfPartsToDatasetMap[unzipped.code!!] = downloadedParts!!

        if (downloadedParts == unzipped.downloadLinks?.size) {
            deleteTemporalFiles(unzipped)
            removeDownloadProgressFromModel(unzipped)
            downloadedDatasets.postValue(unzipped)
            stop()
            val pref = SharedPreferencesManager.getInstance(this)
            unzipped.code?.let { pref.setDownloadedDataset(it, unzipped.name!!) }
        }
    }

    override fun createBinder(): IBinder = CouchbaseBinder()

    /**
     * Clears progress fields and removes the model from notification and in-progress tracking,
     * which lets download() accept it again.
     */
    fun removeDownloadProgressFromModel(model: CouchbaseAvailableDatasetModel) {
        model.updatePercentComplete = null
        model.isUpdating = false
        notificationToDatasetMap?.remove(model.id)
        modelsInProgress.remove(model)

    }

    /**
     * Cancels HTTP calls, then raises isCanceling so running loops and later steps return early.
     * Iterates a copy because each reset removes the model from modelsInProgress.
     */
    fun cancel() {
        CouchbaseApi.cancellAllDownloads()
        isCanceling = true
        val copyOfModels = arrayListOf<CouchbaseAvailableDatasetModel>().apply { addAll(modelsInProgress) }
        copyOfModels.forEach { model: CouchbaseAvailableDatasetModel ->
            removeDownloadProgressFromModel(model)
            downloadingDatasets.postValue(model)
        }
        modelsInProgress.clear()
        stop()
    }

    private fun deleteTemporalFiles(model: CouchbaseAvailableDatasetModel) {
        deleteRecursive(getFolderForDataset(model))
    }

    /**
     * Deletes children first, since File.delete does not remove a non-empty directory.
     */
    fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles().forEach {
                deleteRecursive(it)
            }
        }

        fileOrDirectory.delete()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Returned from createBinder so bound clients get the service instance to call download or
     * cancel and observe its LiveData.
     */
    inner class CouchbaseBinder : Binder() {

        fun getService(): CouchbaseDatasetDownloadService = this@CouchbaseDatasetDownloadService
    }
}
