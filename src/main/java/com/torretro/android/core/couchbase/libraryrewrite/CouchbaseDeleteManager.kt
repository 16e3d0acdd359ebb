/*
 * Deletes downloaded datasets and modules from the device and reports progress through LiveData.
 * deleteModulesAndDatasets deletes modules first, then datasets, on an IO coroutine, and posts to
 * deleteJobCompleteOrCancelled once both have finished. For each dataset, deleteDataset clears its
 * preference entries, deletes its .cblite2 files under filesDir, purges its documents from
 * main_database, and posts the model to deletedDatasets. The reset-checkpoint preference is set
 * after every dataset attempt that gets past the cast, whether the deletion succeeded or failed.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.Expression
import com.couchbase.lite.Meta
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.torretro.android.core.couchbase.CouchbaseSettings
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.couchbase.models.CouchbaseDownloadedDatasetModel
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CouchbaseDeleteManager(
    private val context: Context,
    private val couchbaseLexiDataSource: CouchbaseLexiDataSource,
    private val accountManager: AccountManager
) {

    /**
     * The companion is built by handing the constructor reference to TripleArgsSingletonHolder,
     * typed with the three constructor arguments.
     */
    companion object :
        TripleArgsSingletonHolder<CouchbaseDeleteManager, Context, CouchbaseLexiDataSource, AccountManager>(::CouchbaseDeleteManager)

    /**
     * Receives each dataset model after its files and documents are gone; postValue lets
     * background coroutines publish it.
     */
    val deletedDatasets: MutableLiveData<CouchbaseDownloadedDatasetModel> by lazy { MutableLiveData<CouchbaseDownloadedDatasetModel>() }

    val deleteJobCompleteOrCancelled: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val deleteAllDatasetsAndModules: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /**
     * The child launch starts only after deleteModules returns, so datasets are handled after
     * modules, and both joins keep this function from posting true until all of that work is done.
     */
    suspend fun deleteModulesAndDatasets(modules: List<DatabaseAdapterItem>, datasets: List<DatabaseAdapterItem>, modulesGateway: ModulesGateway) {
        GlobalScope.launch(Dispatchers.IO) {
            deleteModules(modules.filterIsInstance<ModuleDatabaseAdapterItem>())
            launch {
                deleteAllDatasets(datasets)
            }.join()
        }.join()
        deleteJobCompleteOrCancelled.postValue(true)
    }

    suspend fun deleteAllDatasets(datasets: List<DatabaseAdapterItem>) {
        datasets.forEach {
            deleteDataset(it)
        }
    }

    suspend fun deleteDataset(dataset: DatabaseAdapterItem) {
        // The cast and the preference removal sit outside the try, so a wrong item type throws to
        // the caller and setResetCheckpoint is not called for it.
        val couchbaseModel = dataset as CouchbaseDownloadedDatasetModel
        dataset.code?.let {
            SharedPreferencesManager.getInstance(context).removeDownloadedDataset(it)
        }
        try {
            // await() returns only after the child async and its purge finish, so deletedDatasets
            // is posted after the data is gone.
            GlobalScope.async(Dispatchers.Default) {
                // The removal runs as a child coroutine; the sort order is dropped without waiting for it
                async {
                    // Each deferred is awaited before the next one starts, so the on-device files
                    // are deleted before the documents are purged.
                    val removeFromDeviceDeferred = async {
                        removeFromDevice(couchbaseModel)
                    }
                    removeFromDeviceDeferred.await()

                    val deleteFromCbLData = async {
                        removeFromCouchbase(couchbaseModel.code)
                    }
                    deleteFromCbLData.await()
                }

                dataset.code?.let {
                    SharedPreferencesManager.getInstance(context).deleteSortOrder(it)
                }
            }.await()
            // Reached only when nothing was thrown inside the awaited block; on any Exception the
            // trace is printed and the model is not posted.
            deletedDatasets.postValue(couchbaseModel)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            SharedPreferencesManager.getInstance(context).setResetCheckpoint(true)
        }
    }

    private fun removeFromCouchbase(datasetCode: String?) {
        // A fresh handle on main_database is opened for each call and closed in the finally block,
        // even when the query fails.
        val database = Database("main_database", couchbaseLexiDataSource.getDatabaseConfiguration())
        val docExpression = Expression.string("lexi-doc")
        val indexExpression = Expression.string("lexi-index")
        val mediaExpression = Expression.string("lexi-media")

        // Selects the ids of documents whose datasetCode matches and whose content type is doc,
        // index or media; each match is then purged instead of deleted.
        val query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database))
            .where(
                (Expression.property("datasetCode"))
                    .equalTo(Expression.string(datasetCode))
                    .and(CouchbaseSettings.content_datatype.`in`(docExpression, indexExpression, mediaExpression))
            )
        val startTime = System.currentTimeMillis()
        try {
            val rs = query.execute()
            for (result in rs) {
                val doc = database.getDocument("${result.getString("id")}")
                doc?.let {
                    database.purge(doc)
                }
            }

        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        } finally {
            database.close()
        }
        val endTime = System.currentTimeMillis()
        // Milliseconds are turned into seconds, e.g. 1500 ms gives 1.5, which is printed as
        // "Deletion took1.5".
        val runTime = (endTime - startTime) / 1000.0

        var resultString = "Deletion took"
        resultString += runTime

        System.out.print(resultString)
    }

    private fun removeFromDevice(table: CouchbaseDownloadedDatasetModel) {
        val applicationFolder: File = context.filesDir
        // For code "abc" every filesDir entry whose name starts with "abc.cblite2" is removed,
        // including the database directory.
        val fileName = table.code + ".cblite2"
        val files: Array<String> = applicationFolder.list()

        for (file in files) {
            if (file.startsWith(fileName)) {
                val fileInfo: File = File(applicationFolder, file)
                deleteRecursive(fileInfo)
            }
        }
    }

    fun deleteRecursive(fileOrDirectory: File) {
        // Children are deleted before their parent because File.delete does not remove a directory
        // that still has contents.
        if (fileOrDirectory.isDirectory())
            for (child in fileOrDirectory.listFiles())
                deleteRecursive(child)
        if (fileOrDirectory.exists()) {
            System.out.print("file exists: $fileOrDirectory")
            fileOrDirectory.delete()
        }
    }

    fun deleteModules(items: List<ModuleDatabaseAdapterItem>) {
        // The module items are reduced to their updatableDatabase values and passed to
        // accountManager.deleteBooks in one call.
        accountManager.deleteBooks(items.map { it.updatableDatabase })
    }
}
