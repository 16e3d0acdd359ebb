/*
 * Exercises the identifier search of the pill identifier. Each search moves the pager to the
 * identifier page, submits a code through its SearchView and follows the result screen that
 * starts. A full code should lead straight to a monograph, and an unknown code to the empty-result
 * message. A shorter prefix should give a list, from which one entry is opened.
 */
package com.torretro.android.core

import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.torretro.android.core.activity.DrugIDActivity
import com.torretro.android.core.activity.DrugIDResultActivity
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Drug ID, identifier page: an NDC matching one pill, one matching none, one matching two (the result list). */
class DrugIdIdentifierTest : ModuleScreenTest() {

    private fun searchIdentifier(drugId: DrugIDActivity, ndc: String): DrugIDResultActivity {
        // Index 1 is the pager's second page. Idling lets that page attach before its SearchView
        // is looked up.
        drugId.findViewById<ViewPager>(R.id.pager).currentItem = 1
        idle(100)
        val sv = views(drugId.window.decorView).filterIsInstance<androidx.appcompat.widget.SearchView>().first()
        // Passing true submits the query, which starts the result activity.
        sv.setQuery(ndc, true)
        return follow(drugId, DrugIDResultActivity::class.java)
    }

    private fun monographHtml(from: android.app.Activity): String {
        // peek leaves the start queued, so follow can still take it.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val web = follow(from, MonographActivity::class.java).findViewById<WebView>(R.id.wvMonoContent)
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        return shadowOf(web).lastLoadDataWithBaseURL.data
    }

    @Test
    fun identifierSearchOpensOneMatchShowsNoneAndListsSeveral() {
        val drugId = open(signInWithModules("drugid"), Module.DrugId, DrugIDActivity::class.java)
        val one = searchIdentifier(drugId, "50580-0449-01")
        assertTrue(monographHtml(one).contains("Tylenol Extra Strength"))

        val none = searchIdentifier(drugId, "99999999999")
        waitFor(on = none) { texts(none).contains("No results found.") }

        // This is only the first segment of the earlier code, so both pills checked below can
        // match it.
        val several = searchIdentifier(drugId, "50580")
        waitFor(on = several) { texts(several).contains("Motrin IB") }
        assertTrue(texts(several).toString(), texts(several).contains("Tylenol Extra Strength"))
        click(several, "Motrin IB")
        // The monograph opened from the list must be the one for the tapped entry.
        assertTrue(monographHtml(several).contains("Motrin IB"))
    }
}
