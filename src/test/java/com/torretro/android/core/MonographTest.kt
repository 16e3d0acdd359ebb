package com.torretro.android.core

import android.webkit.WebView
import com.torretro.android.core.couchbase.monograph.MonographActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The couchbase monograph screen. */
class MonographTest : SignedInTest() {

    @Test
    fun openMonographOnlineShowsHtmlAndAddsHistory() {
        signIn()
        val mono = launch(MonographActivity::class.java, MonographActivity.getIntent(app, "1001", 301))
        waitFor { mono.viewModel.html.value != null }
        // fetched from the server's documents endpoint (dataset 301, document 1001)
        assertEquals("Acetaminophen", mono.viewModel.monograph.value!!.first().title)
        assertEquals("1001", mono.viewModel.docId.value)
        // the parsed monograph, its fields included, can be serialized
        assertTrue(mono.viewModel.monograph.value!!.first().fields!!.isNotEmpty())
        java.io.ObjectOutputStream(java.io.ByteArrayOutputStream()).writeObject(mono.viewModel.monograph.value!!.first())
        idle(100)
        val web = mono.findViewById<WebView>(R.id.wvMonoContent)
        assertEquals(app.accountManager.notesDb.monographFontSizePercentage, web.settings.textZoom)
        // the page is the one MonographHtmlTemplate built
        assertEquals(mono.viewModel.html.value, shadowOf(web).lastLoadDataWithBaseURL.data)
    
        // the opened monograph is in the search history the search box offers for short input
        val search = launch(com.torretro.android.core.couchbase.search.SearchResultsActivity::class.java,
            com.torretro.android.core.couchbase.search.SearchResultsActivity.createIntentWithBundle(app, "", null as String?))
        idle(100)
        search.searchView.setQuery("a", false)
        waitFor { search.viewModel.searchHistoryItems.value?.any { it.name == "Acetaminophen" } == true }
        // the dataset filter starts on all the account's databases; its select-all entry is not counted
        val header = search.findViewById<android.widget.TextView>(R.id.number_of_selected_database)
        waitFor { header.text.isNotEmpty() }
        assertEquals("All Databases", search.findViewById<android.widget.TextView>(R.id.spinner_title).text.toString())
        assertEquals("4", header.text.toString())
    }
}
