/*
 * Bound service that removes one downloaded dataset from the device. A client binds through
 * CouchbaseBinder to reach the instance and calls delete(). That call gives the dataset a random
 * notification ID, then deletes the dataset's matching database files under filesDir. It next
 * purges the dataset's documents from the main Couchbase database and finally posts the dataset to
 * deletedDatasets. Query errors go to couchbaseErors from the base class.
 */
package com.torretro.android.core.couchbase

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.MutableLiveData
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.Expression
import com.couchbase.lite.Meta
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.models.CouchbaseDownloadedDatasetModel
import java.io.File
import java.sql.ResultSet
import kotlin.random.Random
import org.koin.android.ext.android.inject

class CouchbaseDatasetDeleteService : CouchbaseBaseService() {

    var models: ArrayList<CouchbaseDownloadedDatasetModel>? = null

    private val lexiDataSource: LexiDataSource<ResultSet> by inject()

    var notificationToDatasetMap : MutableMap<String, Int>? = null

    val deletedDatasets: MutableLiveData<CouchbaseDownloadedDatasetModel> by lazy {
        MutableLiveData<CouchbaseDownloadedDatasetModel>()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Unlike the base class, this override does not create the notification channel, and it
        // replaces any models from an earlier start.
        models = intent.getParcelableArrayListExtra(CouchbaseSettings.DATASETS_BUNDLE_KEY)

        return Service.START_NOT_STICKY
    }

    fun delete(item: DatabaseAdapterItem) {
        // The item must be a CouchbaseDownloadedDatasetModel, or the cast throws
        // ClassCastException.
        val dataSet = item as CouchbaseDownloadedDatasetModel

        createNotificationsForDelete(listOf(dataSet))

        removeFromDevice(dataSet.code, dataSet)
        removeFromCouchbase(dataSet.code)


        // postValue hands the value to the main thread, so observers see it after delete returns.
        deletedDatasets.postValue(dataSet)
    }

    protected fun createNotificationsForDelete(dataSets: List<DatabaseAdapterItem>) {

        if(notificationToDatasetMap == null){
            notificationToDatasetMap = HashMap<String, Int>()
        }

        for(dataSet in dataSets) {
            val notId = Random.nextInt()
            // A null code throws here. If the same code appears again, its old ID is overwritten
            // by the new random one.
            notificationToDatasetMap?.put(dataSet.code!!, notId)
        }

    }

    override fun createBinder(): IBinder {
        return CouchbaseBinder()
    }

    override fun onCreate() {
        super.onCreate()

    }

    private fun removeFromDevice(datasetCode: String?, dataSets: CouchbaseDownloadedDatasetModel): Int {
        //Walk the files directory, looking for matches for the code + extension name.
        var itemsRemoved = 0

        val path = filesDir
        // For example, the code "pated_f" gives "pated_f.cblite2". Because the match uses
        // startsWith, names that only begin with it, such as "pated_f.cblite2x", also match.
        val searchString = datasetCode + CouchbaseSettings.DATABASE_EXTENSION

        val directory = path.list()

        for (file in directory) {
            // Each matching entry, file or directory, adds one to the returned count, whatever
            // happens inside deleteRecursive.
            if (file.startsWith(searchString)){
                val fileHandle = File(path, file)
                deleteRecursive(fileHandle)
                itemsRemoved++
            }
        }

        //return the number of items removed
        return itemsRemoved
    }

    fun deleteRecursive(fileOrDirectory: File) {
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles())
                deleteRecursive(child)
        if (fileOrDirectory.exists()) {
            System.out.print("file exists: ${fileOrDirectory}")
            fileOrDirectory.delete()
        }
    }


    private fun removeFromCouchbase(datasetCode: String?): Int {
        //Connect to the main database
        var docsRemoved = 0

        // This opens its own handle to the main database, which the finally block closes.
        val db = Database(CouchbaseSettings.MAIN_DATABASE_NAME, lexiDataSource.getDatabaseConfiguration())

        val lexiDoc = Expression.string("lexi-doc")
        val lexiMedia = Expression.string("lexi-media")
        val lexiIndex = Expression.string("lexi-index")
        val channel_list = listOf(lexiDoc, lexiIndex, lexiMedia).toTypedArray()

        // We're going to try to directly purge the documents here.
        val docDeleterQuery = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(db))
            .where(Expression.property(CouchbaseSettings.DATASET_CODE)
                .equalTo(Expression.string(datasetCode))
                .and(CouchbaseSettings.content_datatype.`in`(*channel_list)))

        val deletionStartTime = System.currentTimeMillis();

        try {
            val queryResults = docDeleterQuery.execute()

            val queryExplanation = docDeleterQuery.explain()

            System.out.print("Couchbase query explanation" + queryExplanation)

            for (queryResult in queryResults) {
                val docId = queryResult.getString("id")
                val doc = db.getDocument("${docId}")
                doc?.let {
                    // Purging removes the document locally without leaving a deletion tombstone,
                    // so replication does not push it as a deletion.
                    db.purge(it)
                }
                // The count goes up for every result row, even when getDocument returned null and
                // nothing was purged.
                docsRemoved++
            }

        } catch(couchbaseException: CouchbaseLiteException) {
            couchbaseErors.postValue(couchbaseException.toString())
            couchbaseException.printStackTrace()
        } finally {
            try {
                db.close()
            } catch (closeException: CouchbaseLiteException) {
                closeException.printStackTrace()
            }
        }

        val deletionEndTime = System.currentTimeMillis();
        // The elapsed milliseconds are divided by 1000.0 to give seconds, so 2500 ms prints as
        // 2.5.
        System.out.print("Deletion took" + (deletionEndTime-deletionStartTime)  / 1000.0)

        return docsRemoved
    }

    inner class CouchbaseBinder : Binder() {
        /**
         * Bound clients use this to call delete() directly on the running instance.
         */
        val service: CouchbaseDatasetDeleteService
            get() = this@CouchbaseDatasetDeleteService
    }

}
