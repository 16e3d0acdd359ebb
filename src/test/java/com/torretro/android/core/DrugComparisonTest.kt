/*
 * Drives the Interact screen through building a saved comparison and checks the monograph it
 * opens. Two drugs are added by searching a four-letter prefix and tapping the full name. The
 * comparison form is then filled in with a name, a database and one field, and created. The saved
 * row is tapped and the resulting monograph's HTML is asserted. Each step waits on text the screen
 * shows, not on a fixed delay.
 */
package com.torretro.android.core

import android.webkit.WebView
import android.widget.EditText
import com.torretro.android.core.activity.InteractActivity
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A drug-to-drug comparison built from Interact (name, library database, field), saved, then shown side by side. */
class DrugComparisonTest : ModuleScreenTest() {

    @Test
    fun savedComparisonShowsTheFieldForEachSelectedDrug() {
        val interact = open(signInWithModules("interact", "handbook"), Module.Interact, InteractActivity::class.java)
        for (drug in listOf("Warfarin", "Ibuprofen")) {
            interact.findViewById<android.view.View>(R.id.btnAdd).performClick()
            idle(100)
            // drug.take(4) types only "Warf" or "Ibup", so the full name tapped below has to come
            // from the search results.
            search(interact, drug.take(4))
            waitFor { texts(interact).contains(drug) }
            click(interact, drug)
        }
        click(interact, "Compare")
        click(interact, "Add comparison")
        interact.findViewById<EditText>(R.id.etComparisonName).setText("Dosing")
        click(interact, "Select database")
        waitFor(on = interact) { texts(interact).contains("Sample Drug Handbook") }
        click(interact, "Sample Drug Handbook")
        click(interact, "Add fields")
        waitFor(on = interact) { texts(interact).contains("Dosing: Adult") }
        click(interact, "Dosing: Adult")
        click(interact, "Create")
        // Waiting for both the new name to show and the Create label to go away confirms that the
        // form closed and the comparison is listed.
        waitFor(on = interact) { texts(interact).contains("Dosing") && !texts(interact).contains("Create") }
        // The saved comparison's row handles the tap itself (its own click listener, not the list's).
        var row: android.view.View = views(interact.window.decorView).filterIsInstance<android.widget.TextView>().first { it.text.toString() == "Dosing" }
        // Climbs from the label to the list's direct child. If no ListView is above it, the climb
        // reaches the window root, whose parent is not a View, and the cast throws.
        while (row.parent !is android.widget.ListView) row = row.parent as android.view.View
        row.performClick()
        idle(100)
        val mono = follow(interact, MonographActivity::class.java)
        val web = mono.findViewById<WebView>(R.id.wvMonoContent)
        // The page arrives through loadDataWithBaseURL, so the shadow's record of that call is
        // polled until it is set.
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        // The whole HTML is the failure message, so a miss shows the page. The field label and
        // both content phrases must all appear.
        assertTrue(html, html.contains("Dosing: Adult") && html.contains("adjusted to the INR") && html.contains("every 4 to 6 hours"))
    }
}
