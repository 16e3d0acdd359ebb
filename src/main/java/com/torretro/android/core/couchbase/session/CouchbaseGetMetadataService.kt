/*
 * Finds the datasets the user can still download and publishes them to bound clients.
 * getAvailableDatasets loads every accessible dataset from DataSetRepository and drops ones
 * already downloaded, then ones lacking download links or a size. It keeps only those whose code
 * matches a non-expired module's product name, posts the result to availableDatasets and stops the
 * service. Clients reach the instance through CouchbaseBinder and observe the LiveData.
 */
package com.torretro.android.core.couchbase.session

import android.app.NotificationManager
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.MutableLiveData
import com.torretro.android.core.couchbase.CouchbaseBaseService
import com.torretro.android.core.couchbase.data.DataSetRepository
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.UpdatableDatabaseUtils
import org.koin.android.ext.android.inject

class CouchbaseGetMetadataService : CouchbaseBaseService() {

    private val dataSetRepository: DataSetRepository by inject()
    private val sharedPreferencesManager: SharedPreferencesManager by inject()

    val availableDatasets: MutableLiveData<List<CouchbaseAvailableDatasetModel>> by lazy {
        MutableLiveData<List<CouchbaseAvailableDatasetModel>>()
    }

    override fun onCreate() {
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel()
        super.onCreate()
    }

    override fun createBinder(): IBinder {
        return CouchbaseBinder()
    }

    suspend fun getAvailableDatasets(){
        val result = dataSetRepository.getAllAccessibleDatasets()

        // Copying the result into a new ArrayList lets the in-place filters remove entries without
        // touching the repository's list.
        val accessableDatasetList = removeNotPrebuiltDatasets(removeAlreadyDownloaded(ArrayList(result)))
        val availableDatasetList = removeNotAvailablePlanDatasets(accessableDatasetList)

        // postValue can be called off the main thread, and observers receive the list later.
        // stop() runs right after posting.
        availableDatasets.postValue(availableDatasetList)
        stop()
    }

    fun removeNotPrebuiltDatasets(datasets: ArrayList<CouchbaseAvailableDatasetModel>): ArrayList<CouchbaseAvailableDatasetModel>{
        var removed = ArrayList<CouchbaseAvailableDatasetModel>()
        datasets.forEach {
            // A dataset is dropped when downloadLinks is null or empty, or when size is null or
            // blank. For example, an entry with links but a size of "" is removed. The passed list
            // is changed in place and returned.
            if(it.downloadLinks==null || it.downloadLinks?.isEmpty() == true || it.size == null || it.size.isNullOrBlank()){
                removed.add(it)
            }
        }

        datasets.removeAll(removed)
        return datasets
    }

    fun removeNotAvailablePlanDatasets(datasets: ArrayList<CouchbaseAvailableDatasetModel>): ArrayList<CouchbaseAvailableDatasetModel>{

        // Product names come only from modules that UpdatableDatabaseUtils keeps after removing
        // expired ones. If every module has expired, nothing passes.
        val accountManager = AccountManager(LexiApplication.getApplication(), this)
        val items = accountManager.updateItems
        val databases = UpdatableDatabaseUtils.removeExpiredModules(items)
        val productNames = ArrayList<String>()

        databases.forEach {
            productNames.add(it.productName)
        }
        val noExpirationProductNameList = ArrayList(productNames)
        val sorted = ArrayList<CouchbaseAvailableDatasetModel>()
        datasets.forEach {

            if (it.code in noExpirationProductNameList) {
                sorted.add(it)
            }

        }
        // The result is a new list in input order. For example, non-expired names [A, B] and
        // dataset codes [B, C, A] give [B, A].
        return  ArrayList(sorted)
    }

    private fun removeAlreadyDownloaded(datasetMetadata: ArrayList<CouchbaseAvailableDatasetModel>): ArrayList<CouchbaseAvailableDatasetModel>{
        val downloadedCodes = sharedPreferencesManager.getDownloadedDatasetCodes()
        // When no downloaded codes are stored, nothing is filtered. Otherwise matching entries are
        // removed from the given list in place.
        if(downloadedCodes == null) {
            return datasetMetadata
        }
        var alreadyDownloadedTmp = ArrayList<CouchbaseAvailableDatasetModel>()
        datasetMetadata.forEach {
            if(downloadedCodes.contains(it.code) && (it is CouchbaseAvailableDatasetModel)){
                alreadyDownloadedTmp.add(it)
            }
        }
        datasetMetadata.removeAll(alreadyDownloadedTmp)
        return datasetMetadata
    }

    inner class CouchbaseBinder : Binder() {
        fun getService(): CouchbaseGetMetadataService = this@CouchbaseGetMetadataService
    }
}
