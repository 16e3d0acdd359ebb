package com.torretro.android.core

import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import com.torretro.android.core.activity.DrugIDActivity
import com.torretro.android.core.activity.DrugIDResultActivity
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.enums.Module
import com.torretro.android.core.fragment.drugid.DrugIdColorButton
import com.torretro.android.core.fragment.drugid.DrugIdDescriptionFragment
import com.torretro.android.core.model.drugid.DrugIdDescriptionSelection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The pill identifier over the downloaded Drug ID database. */
class DrugIdTest : ModuleScreenTest() {

    @Test
    fun imprintDescriptionFindsThePillWhoseMonographOpens() {
        val main = signInWithModules("drugid")
        val drugId = open(main, Module.DrugId, DrugIDActivity::class.java)
        val side1 = drugId.findViewById<EditText>(1)
        side1.requestFocus()
        side1.setText("TY500")
        side1.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        val matches = drugId.findViewById<android.widget.TextView>(R.id.tvMatches)
        waitFor(on = drugId) { matches.isEnabled }
        assertEquals("Matches: 1", matches.text.toString())
        matches.performClick()
        val results = follow(drugId, DrugIDResultActivity::class.java)
        // A single match opens its monograph at once.
        waitFor { shadowOf(results).peekNextStartedActivity() != null }
        val mono = follow(results, MonographActivity::class.java)
        val web = mono.findViewById<WebView>(R.id.wvMonoContent)
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("Tylenol Extra Strength"))
    }
}

/** The pill identifier's description screen while a query's result is on its way (its own class: one module download per process). */
class DrugIdPendingUpdateTest : ModuleScreenTest() {

    /** A tap that changes nothing, made while a finished query's result is still on its way, starts the query again; the count shows. */
    @Test
    fun tapWhileUpdatePendingStillShowsTheCount() {
        val drugId = open(signInWithModules("drugid"), Module.DrugId, DrugIDActivity::class.java)
        waitFor(on = drugId) { views(drugId.window.decorView).any { it is DrugIdColorButton } }
        val side1 = drugId.findViewById<EditText>(1)
        side1.requestFocus(); side1.setText("TY500"); side1.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        val fragment = drugId.supportFragmentManager.fragments.filterIsInstance<DrugIdDescriptionFragment>().first()
        val selection = DrugIdDescriptionFragment::class.java.getDeclaredField("mSelection")
            .apply { isAccessible = true }.get(fragment) as DrugIdDescriptionSelection
        // no idling: the query ends while its result waits on the main looper
        val end = System.currentTimeMillis() + 10_000
        while (selection.isInvalidResults && System.currentTimeMillis() < end) Thread.sleep(20)
        views(drugId.window.decorView).filterIsInstance<DrugIdColorButton>().first { !it.isColorAvailable }.performClick()
        val matches = drugId.findViewById<android.widget.TextView>(R.id.tvMatches)
        waitFor(on = drugId) { !matches.text.endsWith("...") }
        assertEquals("Matches: 1", matches.text.toString())
    }
}
