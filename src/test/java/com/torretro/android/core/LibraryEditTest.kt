/*
 * Exercises the library's edit features. The first test opens a dataset's info sheet, checks its
 * name and description, and downloads the dataset from the sheet. In edit mode it then calls the
 * downloaded list's drag callback directly to swap two rows, and checks that both the stored code
 * order and the adapter follow. The second test moves the server clock past the entitlement's end
 * and reopens the library so the dataset shows as expired. It then removes the dataset with the
 * dialog's Delete all expired button. An @After hook resets the server clock so a moved clock does
 * not reach the next test.
 */
package com.torretro.android.core

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.activity.ondemand.offlinecontent.OfflineDatabasesActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.couchbase.library.DatabaseAdapter
import com.torretro.android.core.couchbase.library.LibraryActivity
import com.torretro.android.core.couchbase.libraryrewrite.DatasetInfoBottomSheetFragment
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.ServerTimeManager
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneOffset

/** The library's dataset info sheet, reordering downloaded datasets, and deleting all expired ones. */
class LibraryEditTest : LibraryTest() {
    /** The server's clock, which a test may have moved on, is the real one again. */
    @After
    fun serverClockNow() = ServerTimeManager.getInstance(app).startTimer(System.currentTimeMillis())

    @Test
    fun infoSheetDownloadsAndDownloadedDatasetsReorder() {
        val library = openLibrary()
        download(library, "Lexi-Drugs", "ldrugs")
        // The info icon opens the sheet with the dataset's name and description; its Download downloads it.
        val available = library.findViewById<RecyclerView>(R.id.recyclerViewAvailableDatasets)
        waitFor { rowOf(available, "Pediatric & Neonatal Lexi-Drugs") != null }
        rowOf(available, "Pediatric & Neonatal Lexi-Drugs")!!.findViewById<View>(R.id.new_library_info_icon).performClick(); idle()
        // The sheet is looked up by its TAG in the child fragment manager of the library's first
        // fragment; the cast fails if the sheet is not there.
        val sheet = library.supportFragmentManager.fragments.first().childFragmentManager
            .findFragmentByTag(DatasetInfoBottomSheetFragment.TAG) as DatasetInfoBottomSheetFragment
        val shown = sheet.requireView()
        assertEquals("Pediatric & Neonatal Lexi-Drugs", shown.findViewById<TextView>(R.id.bottom_sheet_dataset_info_name).text.toString())
        assertEquals("Drug monographs with weight-based dosing for neonates, infants and children.",
            shown.findViewById<TextView>(R.id.bottom_sheet_dataset_info_description).text.toString())
        shown.findViewById<View>(R.id.bottom_sheet_dataset_info_download).performClick()
        waitFor { prefs.getDownloadedDatasetCodes()?.contains("pedi") == true }
        val downloaded = library.findViewById<RecyclerView>(R.id.recyclerViewDownloadedDatasets)
        waitFor { rowOf(downloaded, "Pediatric & Neonatal Lexi-Drugs") != null && rowOf(downloaded, "Lexi-Drugs") != null }
        // Expected order is download order: ldrugs was downloaded first, pedi second.
        assertEquals(listOf("ldrugs", "pedi"), prefs.getDownloadedDatasetCodes()!!.toList())

        // In edit mode the second row is dragged above the first, as the ItemTouchHelper reports it.
        library.findViewById<View>(R.id.textViewEdit).performClick(); idle()
        // Called only for its measure and layout, which create the view holders at positions 0 and
        // 1 that are used below; the returned row is ignored.
        rowOf(downloaded, "Lexi-Drugs")
        val adapter = downloaded.adapter as DatabaseAdapter
        // Reads the adapter's private ItemTouchHelper and then its callback by reflection, so
        // onMove can be called as a drag would call it, without touch events.
        val helper = adapter.javaClass.getDeclaredField("itemTouchHelper").apply { isAccessible = true }.get(adapter) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Moving the holder at position 1 onto position 0 must be accepted (true) and puts pedi
        // first.
        assertTrue(callback.onMove(downloaded, downloaded.findViewHolderForAdapterPosition(1)!!, downloaded.findViewHolderForAdapterPosition(0)!!))
        idle()
        assertEquals(listOf("pedi", "ldrugs"), prefs.getDownloadedDatasetCodes()!!.toList())
        assertEquals(listOf("pedi", "ldrugs"), adapter.getDataSource().map { it.code })
    }

    @Test
    fun deletesAllExpiredDatasets() {
        var library = openLibrary()
        download(library, "Lexi-Drugs", "ldrugs")
        // The entitlement (to 2031-12-31) has lapsed by the server's clock; the library opened again marks the dataset expired.
        ServerTimeManager.getInstance(app).startTimer(LocalDate.of(2032, 1, 2).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli())
        library.finish()
        // The old screen is finished and a new one launched so the expiry is judged by the moved
        // clock.
        library = launch(LibraryActivity::class.java)
        val downloaded = library.findViewById<RecyclerView>(R.id.recyclerViewDownloadedDatasets)
        waitFor { rowOf(downloaded, "Lexi-Drugs")?.findViewById<View>(R.id.textViewExpiredDatabase)?.visibility == View.VISIBLE }
        // Opening it offers deletion; "Delete all expired" removes it.
        rowOf(downloaded, "Lexi-Drugs")!!.performClick(); idle()
        // This dialog is the platform android.app.AlertDialog, and Delete all expired is its
        // negative button; the label is checked before the click.
        val deleteAll = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(app.getString(R.string.delete_all_expired), deleteAll.text.toString())
        deleteAll.performClick()
        // The stored code and the visible row are checked separately; the test passes only when
        // both are gone.
        waitFor { prefs.getDownloadedDatasetCodes()?.contains("ldrugs") != true }
        waitFor { rowOf(downloaded, "Lexi-Drugs") == null }
    }
}
