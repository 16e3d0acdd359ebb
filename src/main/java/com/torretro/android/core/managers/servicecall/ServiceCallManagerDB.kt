/*
 * Reads the document history from the application's history database on a background thread, then
 * hands the list to the listener on the activity's UI thread.
 */
package com.torretro.android.core.managers.servicecall

import android.os.AsyncTask
import androidx.appcompat.app.AppCompatActivity
import com.torretro.android.core.dao.HistoryDatabase
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LibraryDocument

class ServiceCallManagerDB(val activity: AppCompatActivity) :
    ServiceCallManager(activity) {

    /**
     * Taken from LexiApplication.getApplication() once, when this manager is constructed.
     */
    val mApplication: LexiApplication = LexiApplication.getApplication()

    override fun getHistory(onCompleteListener: OnCompleteListener<List<LibraryDocument>>) {

        val historyDb: HistoryDatabase = mApplication.historyDb
        // Load history off the main thread, then deliver the result on the UI thread
        AsyncTask.execute {
            val documents = historyDb.documentsInHistory
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    // Runs on the UI thread, so the listener may touch views; it is called once
                    // per getHistory call, whatever the list holds.
                    onCompleteListener.results(documents)
                }
            })
        }
    }
}
