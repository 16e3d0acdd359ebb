package com.torretro.android.core

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.activity.ondemand.offlinecontent.OfflineDatabasesActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.couchbase.library.LibraryActivity
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import com.couchbase.lite.*
import com.torretro.android.core.couchbase.CouchbaseSettings

/** Job 28: a downloaded dataset deleted from the library's edit mode (one Couchbase test per class: its data source keeps static state). */
class LibraryDeleteTest : SignedInTest() {
    private val prefs get() = SharedPreferencesManager.getInstance(app)

    @Before
    fun freshProcess() = startAsNewProcess(app)

    private fun rowOf(list: RecyclerView, title: String): View? {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(title) }
    }

    /** The dataset's documents in the main database, and its download folder. */
    private fun datasetFiles(): List<String> {
        val source = GlobalContext.get().get<com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource>()
        val db = Database("main_database", source.getDatabaseConfiguration())
        val docs = QueryBuilder.select(SelectResult.expression(Meta.id)).from(DataSource.database(db))
            .where(Expression.property("datasetCode").equalTo(Expression.string("ldrugs"))
                .and(CouchbaseSettings.content_datatype.equalTo(Expression.string("lexi-doc")))).execute().map { it.getString("id")!! }
        return docs + app.filesDir.list().orEmpty().filter { it.startsWith("ldrugs") }
    }

    @Test
    fun deletesADownloadedDataset() {
        signIn()
        launch(MainActivity::class.java)
        waitFor { prefs.cachedModuleList.isNotEmpty() }
        waitFor { kotlinx.coroutines.runBlocking { GlobalContext.get().get<GetAccessibleDatasetsUseCase>()().size == 3 } }
        val main = launch(MainActivity::class.java)
        while (nextStarted(main) != null) { }
        NavigationManager.goToModule(main, Module.OfflineScreen)
        val offline = launch(OfflineDatabasesActivity::class.java, nextStarted(main))
        waitFor { composeTexts(offline).contains("0 of 3 databases") }
        composeClick(offline, "0 of 3 databases")
        val library = launch(LibraryActivity::class.java, nextStarted(offline))

        val available = library.findViewById<RecyclerView>(R.id.recyclerViewAvailableDatasets)
        waitFor { rowOf(available, "Lexi-Drugs") != null }
        rowOf(available, "Lexi-Drugs")!!.findViewById<View>(R.id.imageViewDownload).performClick()
        waitFor { prefs.getDownloadedDatasetCodes()?.contains("ldrugs") == true }
        val downloaded = library.findViewById<RecyclerView>(R.id.recyclerViewDownloadedDatasets)
        waitFor { rowOf(downloaded, "Lexi-Drugs") != null }
        assertTrue(datasetFiles().isNotEmpty())

        // Edit shows each downloaded row's delete action; Delete in the check dialog removes it
        library.findViewById<View>(R.id.textViewEdit).performClick(); idle()
        rowOf(downloaded, "Lexi-Drugs")!!.findViewById<View>(R.id.library_dataset_action).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { rowOf(downloaded, "Lexi-Drugs") == null }
        assertFalse(prefs.getDownloadedDatasetCodes()?.contains("ldrugs") == true)
        assertTrue(datasetFiles().toString(), datasetFiles().isEmpty())
    }
}
