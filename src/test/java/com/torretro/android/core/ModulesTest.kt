/*
 * Two test classes on the module-screen base, each downloading the calc module through the worker.
 * The first checks that the module's database file exists. It then checks that CalcActivity lists
 * three named calculators, and that tapping one opens MonographActivity with HTML containing an
 * input field. The second finds the Calculators row in the library list and taps it to open
 * CalcActivity. It then deletes the module in edit mode after confirming the dialog, and waits
 * until the row is gone.
 */
package com.torretro.android.core

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.activity.CalcActivity
import com.torretro.android.core.couchbase.library.LibraryActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class ModulesTest : ModuleScreenTest() {

    /** After sign-in and the account refresh, the calculator module downloads through the app's worker and CalcActivity lists its calculators. */
    @Test
    fun calculatorModuleDownloadsAndCalcActivityListsCalculators() {
        val main = signInWithModules("calc")
        // The download must leave the module database at filesDir/calc/calc.db.
        assertTrue(File(app.filesDir, "calc/calc.db").exists())
        val calc = open(main, Module.Calculator, CalcActivity::class.java)
        val shown = texts(calc)
        for (t in listOf("Creatinine Clearance (Cockcroft-Gault)", "Body Mass Index (BMI)", "Body Surface Area (Mosteller)"))
            assertTrue("$t in $shown", shown.contains(t))
        assertTrue(!shown.contains("Calculator functions"))
        // Opening one shows its HTML calculator.
        click(calc, "Creatinine Clearance (Cockcroft-Gault)")
        val mono = follow(calc, com.torretro.android.core.activity.MonographActivity::class.java)
        val web = mono.findViewById<android.webkit.WebView>(R.id.wvMonoContent)
        // The shadow records the last loadDataWithBaseURL call; it is polled because the content
        // arrives after the screen starts.
        waitFor { org.robolectric.Shadows.shadowOf(web).lastLoadDataWithBaseURL != null }
        val html = org.robolectric.Shadows.shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<input"))
    }
}

/** The library's modules list (its own class: one module download per process). */
class ModulesLibraryTest : ModuleScreenTest() {

    /** The library lists the downloaded module: tapping it opens its screen, and edit mode's delete removes it. */
    @Test
    fun libraryListsOpensAndDeletesADownloadedModule() {
        signInWithModules("calc")
        val library = launch(LibraryActivity::class.java)
        val modules = library.findViewById<RecyclerView>(R.id.recyclerViewModules)
        fun row(): View? {
            // Measures the list at exactly 1080 wide and at most 4000 tall, then lays it out, so
            // the adapter binds child rows. This runs on every call, so the rows reflect the
            // adapter's current contents.
            modules.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            modules.layout(0, 0, 1080, 4000)
            return (0 until modules.childCount).map { modules.getChildAt(it) }.firstOrNull { texts(it).contains("Calculators") }
        }
        waitFor(on = library) { row() != null }
        // The row click should start CalcActivity, which follow checks and launches.
        row()!!.performClick(); idle()
        follow(library, CalcActivity::class.java)
        library.findViewById<View>(R.id.textViewEdit).performClick(); idle()
        // Taps the row's dataset action button, which is expected to show an AlertDialog; its
        // positive button confirms the delete.
        row()!!.findViewById<View>(R.id.library_dataset_action).performClick(); idle()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls until no bound row shows Calculators.
        waitFor(on = library) { row() == null }
    }
}
