/*
 * Downloads prebuilt Couchbase Lite datasets, starts module downloads and reports their progress
 * through LiveData. A dataset's links are fetched one by one into per-part folders under filesDir
 * and unzipped. Each resulting database is then replicated into main_database, and the temporary
 * folder is deleted once every part has replicated. GlobalScope jobs are kept in fields so the
 * isActive properties and cancelAllDownloads can see and stop them, replicators are kept in a
 * synchronized list whose emptying marks the end of replication, and outcomes go to
 * downloadingDatasets, downloadedDatasets and jobCompleteOrCancelled.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import android.app.NotificationManager
import android.content.Context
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
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.CouchbaseBaseService
import com.torretro.android.core.couchbase.ReplicatorTypeHelper
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.torretro.android.core.couchbase.session.CouchbaseApi
import com.torretro.android.core.couchbase.utils.unzip
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.FileUtils
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.TimeUtils
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import okhttp3.ResponseBody
import retrofit2.HttpException

class CouchbaseDownloadManager(
    private val context: Context,
    private val couchbaseLexiDataSource: CouchbaseLexiDataSource,
    internal val modulesGateway: ModulesGateway
) {

    /**
     * Used to take the last segment of a link URL as the saved file's name, e.g. a link ending in
     * /parts/data.zip is saved as data.zip.
     */
    val LINK_SEPARATOR = "/"

    /**
     * Null when the service is not obtained; its only use goes through ?., so a missing manager
     * just skips the notification cancel.
     */
    val mNotificationManager: NotificationManager? = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

    private val DATASET_UPDATE_NOTIFICATION_ID = 833896
    private val TAG = "CouchbaseDownloadMngr"

    /**
     * Latest job started by downloadAll, downloadItem and downloadModules respectively; each is
     * replaced on the next call and read by the isActive properties and cancelAllDownloads.
     */
    private var downloadAllDatasetsJob: Job? = null
    private var downloadDatasetJob: Job? = null
    private var downloadModuleJob: Job? = null
    /**
     * The holder is given the three-argument constructor of this class to build instances from.
     */
    companion object : TripleArgsSingletonHolder<CouchbaseDownloadManager, Context, CouchbaseLexiDataSource, ModulesGateway>(::CouchbaseDownloadManager)

    /**
     * Receives each progress, error or reset state of a dataset; showProgress posts copies, while
     * the error paths post the model itself.
     */
    val downloadingDatasets: MutableLiveData<CouchbaseAvailableDatasetModel> by lazy { MutableLiveData<CouchbaseAvailableDatasetModel>() }
    /**
     * Receives a dataset only from onReplicationFinished, after all of its parts have replicated.
     */
    val downloadedDatasets: MutableLiveData<CouchbaseAvailableDatasetModel> by lazy { MutableLiveData<CouchbaseAvailableDatasetModel>() }
    /**
     * Carries the final status of a run as one of the string constants below.
     */
    val jobCompleteOrCancelled: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val DOWNLOAD_COMPLETE_DATASETS = "DOWNLOAD_COMPLETE_DATASETS"
    val DOWNLOAD_COMPLETE_MODULES = "DOWNLOAD_COMPLETE_MODULES"
    val REPLICATION_COMPLETE = "REPLICATION_COMPLETE"

    val DOWNLOAD_ALL_CANCELLED = "DOWNLOAD_ALL_CANCELLED"
    val DOWNLOAD_DATASETS_CANCELLED = "DOWNLOAD_DATASETS_CANCELLED"
    val DOWNLOAD_MODULES_CANCELLED = "DOWNLOAD_MODULES_CANCELLED"
    val REPLICATION_CANCELLED = "REPLICATION_CANCELLED"
    val INVALID_ENTITLEMENT = "INVALID_ENTITLEMENT"

    /**
     * kotlinx Semaphore with four permits, so at most four coroutines that acquire it run their
     * guarded section at once.
     */
    internal val requestSemaphore = Semaphore(4)

    /**
     * Replicators started by replicateDataset and not yet stopped; each listener removes its own
     * replicator when it stops, and an empty list then means the last one has finished.
     */
    private val replicatorList: MutableList<Replicator> = Collections.synchronizedList(mutableListOf<Replicator>())

    /**
     * Jobs launched by downloadItem; removeDownloadProgressFromModel drops the last entry on each
     * reset and cancelAllDownloads cancels and clears them.
     */
    private val activeDownloadDatasetJobs: MutableList<Job> = Collections.synchronizedList( mutableListOf<Job>())

    /**
     * False when the job was never started, as well as after it ends or is cancelled.
     */
    val isDownloadDatasetsJobActive: Boolean
        get() = downloadAllDatasetsJob?.isActive == true

    val isDownloadItemJobActive: Boolean
        get() = downloadDatasetJob?.isActive == true

    val isDownloadModuleJobActive: Boolean
        get() = downloadModuleJob?.isActive == true

    /**
     * A single model takes the downloadItem path, while any other count, including an empty list,
     * goes to downloadAll. Both wait for their job, so the notification is cancelled only after
     * the downloads end or are cancelled.
     */
    suspend fun downloadDatasets(downloads: List<CouchbaseAvailableDatasetModel>){

        when(downloads.size == 1){
            true -> downloadItem(downloads.first())
            else -> downloadAll(downloads)
        }

        mNotificationManager?.cancel(DATASET_UPDATE_NOTIFICATION_ID)
    }

    private suspend fun downloadItem(item: CouchbaseAvailableDatasetModel) {
        try {
            // runDownloadItem runs as an async child of this GlobalScope job, so the outer job
            // stays active, and can be joined or cancelled, until that child finishes.
            downloadDatasetJob = GlobalScope.launch(Dispatchers.Default){
                async {
                    runDownloadItem(this@CouchbaseDownloadManager,item)
                }
            }
            downloadDatasetJob?.let {
                activeDownloadDatasetJobs.add(it)
            }
            // join suspends until the job ends and does not rethrow the job's own failure;
            // isCancelled is true for a failed job too, so failure also posts
            // DOWNLOAD_DATASETS_CANCELLED.
            downloadDatasetJob!!.join()
            jobCompleteOrCancelled.postValue(when {
                downloadDatasetJob!!.isCancelled -> DOWNLOAD_DATASETS_CANCELLED
                else -> DOWNLOAD_COMPLETE_DATASETS
            })
        }catch (e: Exception){
            Log.i(TAG,"exception = ${e.message}")
            e.printStackTrace()
        }
    }

    private suspend fun downloadAll(downloads: List<CouchbaseAvailableDatasetModel>) {

        try {

            downloadAllDatasetsJob = GlobalScope.launch(Dispatchers.IO) {
                downloadAllItems(this@CouchbaseDownloadManager,downloads)
            }

            // When cancelAllDownloads cancels this job, join returns and the cancelled status is
            // posted; a failed job is reported the same way.
            downloadAllDatasetsJob!!.join()

            jobCompleteOrCancelled.postValue(when {
                downloadAllDatasetsJob!!.isCancelled -> DOWNLOAD_ALL_CANCELLED
                else -> DOWNLOAD_COMPLETE_DATASETS
            })

        }
        catch (e: Exception){
            e.printStackTrace()
        }


    }

    /**
     * Returns filesDir/<code>, or filesDir/<code>/<index> when an index is given, creating folders
     * as needed; e.g. code abc, index 2 yields filesDir/abc/2. With withDelete set, index 0 first
     * wipes the whole dataset folder and any other index wipes only its own subfolder.
     */
    private fun getFolderForDataset(downloadable: CouchbaseAvailableDatasetModel, index: Int? = null, withDelete: Boolean? = null) : File{
        val folder = File("${context.filesDir}${File.separator}${downloadable.code}")
        if(withDelete == true && index != null && index == 0 && folder.exists()) {
            Log.i(TAG,"Download folder already exists. Delete")
            deleteRecursive(folder)
        }
        if(!folder.exists())
            folder.mkdirs()
        if(index != null){
            val indexFolder = File("$folder${File.separator}$index")
            if(withDelete == true && indexFolder.exists()) {
                Log.i(TAG,"Index folder already exists. Delete")
                deleteRecursive(indexFolder)
            }
            if(!indexFolder.exists())
                indexFolder.mkdirs()
            return indexFolder
        }
        return folder
    }


    /**
     * Maps the unzipped database file of each part to that part's encryption key. Returns null as
     * soon as any part fails, so replicateDataset gets nothing; a link whose URL is null is
     * skipped without error, leaving the map smaller than downloadLinks. A dataset without links
     * yields an empty map.
     */
    internal suspend fun downloadAndUnzipDataset(downloadable: CouchbaseAvailableDatasetModel) : HashMap<File?, String?>?{
        val unzippedDatabasesWithKeys = HashMap<File?, String?>()
        val downloadLinks = downloadable.downloadLinks
        // Marks the dataset as updating at 1 percent of part 1 before the first request.
        showProgress(downloadable, 1, 0)
        if (downloadLinks != null) {
            for ((index, dataDownload) in downloadLinks.withIndex()){
                // A new client per link, so its progress listener is bound to this part's index.
                val api = CouchbaseApi.createWithProgress(DatasetLinkProgressListener(this,downloadLinks,index, downloadable))
                dataDownload.link?.let {
                    try {
                        Log.i(TAG,"Fetching body Start")
                        val body = api.downloadPreBuildDataset(it)
                        Log.i(TAG,"Fetching body was successful")
                        // Writing index 0 clears the whole dataset folder, so later parts must be
                        // written after it; the loop's ascending order keeps that.
                        val unzipped = writeResponseBodyToDisk(body,downloadable,index)
                        Log.i(TAG,"Writing Body to disk was successful")
                        val unzippedDatabaseFile = unzipDatabase(unzipped, getFolderForDataset(downloadable,index))
                        Log.i(TAG,"Unzip was successful")
                        unzippedDatabasesWithKeys[unzippedDatabaseFile] = dataDownload.key
                        SharedPreferencesManager.getInstance(context).setLastUpdatedIfEmpty(context.resources.getString(R.string.last_updated) + " " + TimeUtils.getTimeFormatted())
                    }
                    catch (t: Throwable) {
                        Log.i(TAG,"download exception = ${t.message}")
                        SharedPreferencesManager.getInstance(context).saveDatasetDownloadError(t.toString())
                        t.printStackTrace()
                        // A 403 response stops all downloads and posts INVALID_ENTITLEMENT only
                        // while one of the three jobs is active; this branch leaves the model's
                        // progress fields untouched.
                        if(t is HttpException && t.code() == 403){
                            if(isDownloadDatasetsJobActive || isDownloadItemJobActive || isDownloadModuleJobActive) {
                                cancelAllDownloads()
                                jobCompleteOrCancelled.postValue(INVALID_ENTITLEMENT)
                            }
                        }else {
                            // The reset comes first because it also clears errorMessage, which is
                            // set right after.
                            removeDownloadProgressFromModel(downloadable)
                            downloadable.errorMessage = when (t) {
                                is IOException -> context.resources.getString(R.string.connection_lost)
                                else -> t.localizedMessage
                            }
                            downloadingDatasets.postValue(downloadable)
                        }
                        // Any failure abandons the remaining links.
                        return null
                    }
                }
            }
        }
        return unzippedDatabasesWithKeys
    }

    /**
     * Sets the model's progress fields and posts downloadable.copy(). totalParts is filled from
     * the link count only while it is 0, and currentLinkPart is zero-based, so part index 0 of 3
     * shows as part 1 of 3.
     */
    internal fun showProgress(
        downloadable: CouchbaseAvailableDatasetModel,
        percentComplete: Int,
        currentLinkPart: Int,
        isReplicatingOrUnzipping: Boolean = false
    ) {
        downloadable.isUpdating = true
        downloadable.isReplicatingOrUnzipping = isReplicatingOrUnzipping
        if(downloadable.totalParts == 0)
            downloadable.totalParts = downloadable.downloadLinks?.size ?: 0
        downloadable.currentPart = currentLinkPart + 1
        downloadable.updatePercentComplete = percentComplete
        downloadingDatasets.postValue(downloadable.copy())
    }

    private fun writeResponseBodyToDisk(body: ResponseBody, downloadable: CouchbaseAvailableDatasetModel, index: Int): File? {
        // A non-null but empty link list gives no file.
        if(downloadable.downloadLinks != null && downloadable.downloadLinks?.size == 0) return null
        val downloadingFolder = getFolderForDataset(downloadable, index, true)
        return FileUtils.writeResponseBodyToFolder(body, downloadingFolder, downloadable.downloadLinks?.get(index)?.link?.substringAfterLast(LINK_SEPARATOR))
    }

    /**
     * Unzips into path, then returns the first entry under path, walking top-down, whose extension
     * is cblite2, the folder form of a Couchbase Lite database; if none exists the unzip result is
     * returned. A null input or null unzip result throws, and every exception is logged and
     * rethrown to downloadAndUnzipDataset's catch.
     */
    private fun unzipDatabase(zippedFile: File?, path: File): File? {
        return try {
            zippedFile ?: throw IOException("Download was not written to disk")
            val decompressedFolder = unzip(zippedFile, path)
                ?: throw IllegalStateException(context.getString(R.string.something_went_wrong_try_later))
            for (file in path.walkTopDown()) {
                if(file.extension == "cblite2")
                    return file
            }
            return decompressedFolder
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    @Synchronized
    internal fun replicateDataset(downloadable: CouchbaseAvailableDatasetModel, unzippedDatabasesWithKeys: HashMap<File?, String?>?){
        val unzipped = unzippedDatabasesWithKeys ?: return
        if(unzippedDatabasesWithKeys.size != downloadable.downloadLinks?.size) return
        // Shared by every listener of this call: replicationIndex counts parts that finished
        // cleanly and latestProgress keeps the highest percent shown, so the shown value never
        // moves back.
        var replicationIndex = 0
        var latestProgress = 0
        for (entry in unzipped.entries){
            try {
                val dbKey = entry.value
                val configuration = DatabaseConfiguration().apply {
                    setDirectory("${entry.key?.parentFile}")
                    if (dbKey?.isNotBlank() == true)
                        encryptionKey = EncryptionKey(dbKey)
                }
                Database.prediction
                // The name is the file name without extension, e.g. parts.cblite2 opens as parts
                // inside its own parent folder.
                val database = Database(entry.key!!.nameWithoutExtension, configuration)
                val targetDatabase = Database("main_database", couchbaseLexiDataSource.getDatabaseConfiguration())
                val target: Endpoint = DatabaseEndpoint(targetDatabase)
                val replicatorConfiguration = ReplicatorConfiguration(database, target).apply {
                    replicatorType = ReplicatorTypeHelper.getReplicatorTypeFor(false,true)
                }
                val replicator = Replicator(replicatorConfiguration)
                replicator.addChangeListener {
                    // Example with 2 parts, one finished cleanly and 30 of 60 done: 50 * 1 + 50 *
                    // 30 / 60 = 75 percent, shown only when above latestProgress.
                    if (it.status.progress.completed > 0) {

                        val percentReplicated: Int = getDownloadedPercent(
                            it.status.progress.completed,
                            it.status.progress.total,
                            downloadable.downloadLinks?.size ?: 0,
                            replicationIndex
                        )
                        if (percentReplicated > latestProgress) {
                            latestProgress = percentReplicated
                            showProgress(downloadable, latestProgress, replicationIndex, true)
                        }
                    }
                    // On stop the replicator leaves the list and both databases are closed before
                    // the outcome is judged.
                    if (repicationIsNotActive(it)){
                        replicatorList.remove(replicator)
                        try {
                            database.close()
                            targetDatabase.close()
                        } catch (e: CouchbaseLiteException) {
                            e.printStackTrace()
                        }
                        // A clean finish needs every change completed and no error; anything else
                        // is reported as cancelled.
                        when (it.status.progress.completed == it.status.progress.total && it.status.error == null)
                        {
                            true -> {
                                replicationIndex++
                                onReplicationFinished(downloadable, replicationIndex)
                                // Only the last replicator to stop posts the overall status.
                                if(replicatorList.isEmpty())
                                    jobCompleteOrCancelled.postValue(REPLICATION_COMPLETE)
                            }
                            else -> {
                                removeDownloadProgressFromModel(downloadable)
                                downloadable.errorMessage = context.getString(R.string.download_cancelled)
                                downloadingDatasets.postValue(downloadable)
                                if(replicatorList.isEmpty())
                                    jobCompleteOrCancelled.postValue(REPLICATION_CANCELLED)
                            }
                        }
                    }
                }
                // Added before start so it is already listed when its first change arrives.
                replicatorList.add(replicator)
                replicator.start(true)
            }
            catch (e: CouchbaseLiteException) {
                DialogUtils.showDefaultErrorDialogWithCode(R.string.something_went_wrong_try_later, e.code)
                FirebaseAnalyticsManager.logModuleDownloadFailedEvent("couchbase_replication_failed", e.localizedMessage, e.code)
                FirebaseAnalyticsManager.setDefaultKeys(e.message)
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
            catch (ex: Exception){
                ex.printStackTrace()
                removeDownloadProgressFromModel(downloadable)
                downloadable.errorMessage = ex.localizedMessage
                downloadingDatasets.postValue(downloadable)
            }
        }
    }

    /**
     * Acts only once replicationIndex reaches the link count, e.g. on the second clean finish of a
     * two-part dataset; then the download folder is deleted, the model reset and posted to both
     * LiveData, and the downloaded and last-updated entries saved.
     */
    private fun onReplicationFinished(downloadable: CouchbaseAvailableDatasetModel, replicationIndex: Int){
        val downloadLinks = downloadable.downloadLinks ?: return
        if(replicationIndex == downloadLinks.size) {
            deleteTemporalFiles(downloadable)
            removeDownloadProgressFromModel(downloadable)
            downloadingDatasets.postValue(downloadable)
            downloadedDatasets.postValue(downloadable)
            downloadable.code?.let { code -> SharedPreferencesManager.getInstance(context).setDownloadedDataset(code, downloadable.name!!) }
            downloadable.name?.let { datasetName -> SharedPreferencesManager.getInstance(context).setLastUpdate(datasetName, context.resources.getString(R.string.last_updated) + " " + TimeUtils.getTimeFormatted()) }
        }
    }

    /**
     * Splits 100 evenly over the parts with integer division and adds the current part's share by
     * bytes; e.g. 3 parts give 33 each, so part index 2 at 500 of 1000 gives 66 + 16 = 82, and the
     * top value is 99. replicateDataset reaches it only with at least one part, since an empty
     * link list leaves its map empty.
     */
    internal fun getDownloadedPercent(bytesReplicated: Long, totalBytes: Long, numOfDatasetParts: Int, currentDatasetPartIndex: Int) : Int{
        val percentPerLink = 100 / numOfDatasetParts
        // Without a content length (-1) only the finished parts count.
        if (totalBytes <= 0) return percentPerLink * currentDatasetPartIndex
        // The product with bytesReplicated is Long arithmetic, so the share is truncated before
        // the sum is turned back to Int.
        return ((percentPerLink * currentDatasetPartIndex) + (percentPerLink * bytesReplicated) / totalBytes).toInt()
    }

    /**
     * True once the activity level equals the stopped value from CouchbaseBaseService, whether the
     * replicator ended cleanly or not.
     */
    private fun repicationIsNotActive(it: ReplicatorChange) = it.status.activityLevel == CouchbaseBaseService.REPLICATION_STATUS_STOPPED

    private fun deleteTemporalFiles(model: CouchbaseAvailableDatasetModel) {
        // Removes filesDir/<code> with every part folder; getFolderForDataset recreates that
        // folder just before, and the delete then removes it.
        deleteRecursive(getFolderForDataset(model))
    }

    /**
     * Children are deleted first because File.delete only removes an empty directory; a failed
     * delete is ignored.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles()) {
                deleteRecursive(child)
            }
        fileOrDirectory.delete()
    }

    /**
     * Resets the model in place without posting it; callers post. It also drops the last tracked
     * download job, whichever dataset that job belongs to.
     */
    private fun removeDownloadProgressFromModel(downloadable: CouchbaseAvailableDatasetModel) {
        if(activeDownloadDatasetJobs.isNotEmpty())
            activeDownloadDatasetJobs.removeAt(activeDownloadDatasetJobs.lastIndex)
        downloadable.isWaiting = false
        downloadable.updatePercentComplete = null
        downloadable.isUpdating = false
        downloadable.isReplicatingOrUnzipping = false
        downloadable.errorMessage = null
    }


    /**
     * An empty list returns at once without posting any status; otherwise the posted status
     * depends on whether the joined job was cancelled or failed.
     */
    suspend fun downloadModules(downloads: List<Downloadable>) {

        if(downloads.isEmpty())
            return

        downloadModuleJob = GlobalScope.launch {
            selectAndSaveModules(this@CouchbaseDownloadManager,downloads)
        }

        downloadModuleJob!!.join()

        jobCompleteOrCancelled.postValue(when {
            downloadModuleJob!!.isCancelled -> DOWNLOAD_MODULES_CANCELLED
            else -> DOWNLOAD_COMPLETE_MODULES
        })

    }

    /**
     * Stops every replicator, the gateway's module downloads and each active job. The replicator
     * list is copied under its own lock because a stopping replicator's listener removes itself
     * from that list; those listeners still post their outcome afterwards.
     */
    fun cancelAllDownloads(){
        synchronized(replicatorList) { replicatorList.toList() }.forEach {
            it.stop()
        }
        modulesGateway.cancelDownloads()
        if(isDownloadModuleJobActive)
            downloadModuleJob!!.cancel()
        if(isDownloadDatasetsJobActive) {
            downloadAllDatasetsJob!!.cancel(CancellationException(context.resources.getString(R.string.download_cancelled)))
        }
        // Item jobs are cancelled from the tracked list, not downloadDatasetJob alone, so earlier
        // single-item jobs still running stop too; the list is cleared whether or not this branch
        // ran.
        if(isDownloadItemJobActive) {
            activeDownloadDatasetJobs.forEach { job ->
                if (job.isActive)
                    job.cancel(CancellationException(context.resources.getString(R.string.download_cancelled)))
            }
        }
        activeDownloadDatasetJobs.clear()
    }


    }
