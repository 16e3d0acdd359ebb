/*
 * Checks that deleting a downloaded dataset from the library's edit mode removes every trace of
 * it. The test downloads Lexi-Drugs and confirms that documents or files exist for the ldrugs
 * code. It then turns on edit mode, taps the row's action and confirms the dialog. Afterwards the
 * row, the stored code, and all documents and files must be gone.
 */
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

/** A downloaded dataset deleted from the library's edit mode (one Couchbase test per class: its data source keeps static state). */
class LibraryDeleteTest : LibraryTest() {
    /** The dataset's documents in the main database, and its download folder. */
    private fun datasetFiles(): List<String> {
        // Opens main_database with the data source's own configuration, taken from Koin, so the
        // query reads the database the app wrote.
        val source = GlobalContext.get().get<com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource>()
        val db = Database("main_database", source.getDatabaseConfiguration())
        // Selects the IDs of lexi-doc documents whose datasetCode is ldrugs, then appends file
        // names starting with ldrugs from the app's files directory.
        val docs = QueryBuilder.select(SelectResult.expression(Meta.id)).from(DataSource.database(db))
            .where(Expression.property("datasetCode").equalTo(Expression.string("ldrugs"))
                .and(CouchbaseSettings.content_datatype.equalTo(Expression.string("lexi-doc")))).execute().map { it.getString("id")!! }
        return docs + app.filesDir.list().orEmpty().filter { it.startsWith("ldrugs") }
    }

    @Test
    fun deletesADownloadedDataset() {
        val library = openLibrary()
        download(library, "Lexi-Drugs", "ldrugs")
        val downloaded = library.findViewById<RecyclerView>(R.id.recyclerViewDownloadedDatasets)
        waitFor { rowOf(downloaded, "Lexi-Drugs") != null }
        assertTrue(datasetFiles().isNotEmpty())

        // Edit shows each downloaded row's delete action; Delete in the check dialog removes it
        library.findViewById<View>(R.id.textViewEdit).performClick(); idle()
        rowOf(downloaded, "Lexi-Drugs")!!.findViewById<View>(R.id.library_dataset_action).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { rowOf(downloaded, "Lexi-Drugs") == null }
        // The safe call with == true treats a null code list the same as one without ldrugs.
        assertFalse(prefs.getDownloadedDatasetCodes()?.contains("ldrugs") == true)
        // The list is passed as the failure message, so a failing run shows what remains.
        assertTrue(datasetFiles().toString(), datasetFiles().isEmpty())
    }
}
