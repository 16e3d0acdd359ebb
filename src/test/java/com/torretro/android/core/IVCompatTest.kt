/*
 * Selects two drugs on the IV compatibility screen by searching a four-letter prefix and tapping
 * the full name. It then analyzes the pair and follows it down to a study's monograph. Each step
 * waits on text the screen shows.
 */
package com.torretro.android.core

import android.webkit.WebView
import com.torretro.android.core.activity.IVCompatActivity
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Trissel's IV compatibility over the downloaded 1504_trissels database. */
class IVCompatTest : ModuleScreenTest() {

    @Test
    fun twoDrugsGiveTheirYSitePairWhoseStudyOpens() {
        val main = signInWithModules("1504_trissels")
        val ivc = open(main, Module.IVCompat, IVCompatActivity::class.java)
        for (drug in listOf("Vancomycin", "Heparin")) {
            ivc.findViewById<android.view.View>(R.id.btnAddDrug).performClick()
            idle(100)
            search(ivc, drug.take(4))
            waitFor(on = ivc) { texts(ivc).contains(drug) }
            click(ivc, drug)
        }
        // The app-wide selection must hold both drugs before the analysis, so a missed tap fails
        // here rather than later.
        assertEquals(2, app.analysisSelection.numberOfItemsInAllSections())
        ivc.findViewById<android.view.View>(R.id.btnAnalyze).performClick()
        waitFor(on = ivc) { texts(ivc).contains("Y-Site") }
        assertTrue(texts(ivc).contains("Vancomycin HCl"))
        // Opens the entry for the second drug, after which its study rows appear.
        click(ivc, "Heparin sodium")
        waitFor(on = ivc) { texts(ivc).any { it.contains("1000") } }
        // Taps the first shown text containing that number, whichever study row that is.
        click(ivc, texts(ivc).first { it.contains("1000") })
        val mono = follow(ivc, MonographActivity::class.java)
        val web = mono.findViewById<WebView>(R.id.wvMonoContent)
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        // The page HTML is the failure message, so a miss shows what was loaded.
        assertTrue(html, html.contains("White precipitate formed immediately."))
    }
}
