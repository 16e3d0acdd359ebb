package com.torretro.android.core

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.indexItem.IndexItemActivity
import com.torretro.android.core.couchbase.library.LibraryActivity
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.couchbase.monograph.MonographMoreBottomSheetFragment
import com.torretro.android.core.couchbase.monograph.jump.ReorderFieldsAdapter
import com.torretro.android.core.couchbase.monograph.jump.ReorderFieldsFragment
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Monograph jobs that need the Lexi-Drugs dataset in the local Couchbase store. One test a class: the app's
 * Couchbase database handle is static, so it outlives a test's app within one test JVM (a class).
 */
abstract class LocalMonographTest : OfflineContentTest() {
    fun openLocal(docId: String): MonographActivity {
        val mono = launch(MonographActivity::class.java, MonographActivity.getIntent(app, docId, "", "ldrugs", true))
        waitFor { mono.viewModel.html.value != null }
        idle(100)
        while (nextStarted(mono) != null) { /* drop the screens started before */ }
        return mono
    }
}

class MonographOfflineLinksTest : LocalMonographTest() {
    /** Offline link kinds: an index link opens the index item from the local store; a link into a dataset not downloaded offers the library. */
    @Test
    fun offlineLinksOpenIndexItemOrOfferDownload() {
        download("ldrugs")
        setOnline(false)
        val mono = openLocal("1001")
        mono.viewModel.handleHyperLink("lexicomp://index?datasetCode=ldrugs&indexId=3&indexTitle=Analgesic%2C%20Nonopioid")
        var started: android.content.Intent? = null
        waitFor { started = nextStarted(mono); started != null }
        assertEquals(IndexItemActivity::class.java.name, started!!.component?.className)
        // a link by global id opens the monograph found with it (Warfarin, 6103: document 1002)
        mono.viewModel.handleHyperLink("lexicomp://document?globalId=6103&datasetCode=ldrugs")
        started = null
        waitFor { started = nextStarted(mono); started != null }
        assertEquals("1002", started!!.getStringExtra(MonographActivity.DOC_ID_KEY))
        // a search link into a downloaded dataset, with no query, opens its global id
        mono.viewModel.handleHyperLink("lexicomp://search/ldrugs?globalId=6103")
        started = null
        waitFor { started = nextStarted(mono); started != null }
        assertEquals("6103", started!!.getStringExtra(MonographActivity.GLOBAL_ID_KEY))

        mono.viewModel.handleHyperLink("lexicomp://document?contentId=2002&datasetCode=pedi")
        waitFor { (ShadowAlertDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        (ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        started = null
        waitFor { started = nextStarted(mono); started != null }
        assertEquals(LibraryActivity::class.java.name, started!!.component?.className)
    }
}

class MonographReorderFieldsTest : LocalMonographTest() {
    /** The More sheet's reorder screen lists the dataset's fields; a new order saved with Done reorders the page. */
    @Test
    fun reorderFieldsReordersThePage() {
        download("ldrugs")
        val mono = openLocal("1001")
        waitFor { mono.viewModel.datasetFields.value?.isNotEmpty() == true }
        idle()
        mono.findViewById<View>(R.id.bottom_toolbar_more).performClick(); idle(100)
        val sheet = mono.supportFragmentManager.findFragmentByTag(MonographMoreBottomSheetFragment.TAG) as MonographMoreBottomSheetFragment
        sheet.requireView().findViewById<View>(R.id.option_reorder_fields).performClick(); idle(100)
        val reorder = mono.supportFragmentManager.findFragmentById(R.id.fragmentContainerMonograph) as ReorderFieldsFragment
        val adapter = reorder.requireView().findViewById<RecyclerView>(R.id.reorder_RecyclerView).adapter as ReorderFieldsAdapter
        waitFor { adapter.itemCount > 1 }
        val first = adapter.dataSource[0].tag
        // the user drags the first field below the second
        Collections.swap(adapter.dataSource, 0, 1)
        mono.findViewById<View>(R.id.textViewJump).performClick(); idle(100)
        waitFor { mono.viewModel.monograph.value!!.first().fields!![1].tag == first }
    }
}

class MonographStaleContentTest : LocalMonographTest() {
    /** A downloaded document as the gateway has it is not flagged; a local copy older than the gateway's is, and tapping the indicator refreshes it from the server. */
    @Test
    fun staleLocalDocumentIsRefreshed() {
        download("ldrugs")
        setOnline(false)
        val current = openLocal("1002")
        waitFor { current.viewModel.isUpdateAvailable.value != null }
        assertEquals(false, current.viewModel.isUpdateAvailable.value)
        // an older local copy of Acetaminophen: another revision under another title
        val source = GlobalContext.get().get<LexiDataSource<ResultSet>>()
        val db = Database("main_database", source.getDatabaseConfiguration())
        val key = "lexi-doc::ldrugs::1001"
        val props = db.getDocument(key)!!.toMap().toMutableMap()
        @Suppress("UNCHECKED_CAST")
        props["content"] = (props["content"] as Map<String, Any?>).toMutableMap().apply { put("title", "Acetaminophen (old)") }
        val older = MutableDocument(key)
        @Suppress("UNCHECKED_CAST")
        (Document::class.java.getDeclaredField("properties").apply { isAccessible = true }.get(older) as MutableMap<String, Any?>).putAll(props)
        db.save(older)

        val mono = openLocal("1001")
        assertEquals("Acetaminophen (old)", mono.viewModel.monograph.value!!.first().title)
        waitFor { mono.viewModel.isUpdateAvailable.value == true }
        idle()
        val indicator = mono.findViewById<View>(R.id.updatesStatusView)
        assertEquals(View.VISIBLE, indicator.visibility)
        setOnline(true)
        indicator.performClick()
        waitFor { mono.viewModel.monograph.value!!.first().title == "Acetaminophen" && mono.viewModel.isUpdateAvailable.value == false }
        idle()
        assertEquals(View.GONE, indicator.visibility)
    }
}
