/*
 * Selects two drugs on the interactions screen through search, runs the analysis and opens the
 * interaction listed for the pair. The analysis names each drug with its class in parentheses. The
 * row for the second drug's class is tapped and its monograph text is checked.
 */
package com.torretro.android.core

import android.webkit.WebView
import com.torretro.android.core.activity.InteractActivity
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The interactions analysis over the downloaded Lexi-Interact database. */
class InteractTest : ModuleScreenTest() {

    @Test
    fun analysisOfTwoDrugsListsTheirInteractionAndOpensItsMonograph() {
        val main = signInWithModules("interact")
        val interact = open(main, Module.Interact, InteractActivity::class.java)
        for (drug in listOf("Warfarin", "Ibuprofen")) {
            interact.findViewById<android.view.View>(R.id.btnAdd).performClick()
            idle(100)
            search(interact, drug.take(4))
            // Waits for the full name, not the typed prefix, so the tap lands on a search result.
            waitFor { texts(interact).contains(drug) }
            click(interact, drug)
        }
        // This interaction selection is a separate app-wide object from the one the IV
        // compatibility test checks, and both drugs must be in it.
        assertEquals(2, app.interactAnalysisSelection.numberOfItemsInAllSections())
        interact.findViewById<android.view.View>(R.id.btnAnalyze).performClick()
        val pair = "Nonsteroidal Anti-Inflammatory Agents (Ibuprofen)"
        waitFor(on = interact) { texts(interact).contains(pair) }
        // Both sides of the pair must be listed.
        assertTrue(texts(interact).contains("Vitamin K Antagonists (Warfarin)"))
        click(interact, pair)
        val mono = follow(interact, MonographActivity::class.java)
        val web = mono.findViewById<WebView>(R.id.wvMonoContent)
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("may enhance the anticoagulant effect of Vitamin K Antagonists"))
    }
}
