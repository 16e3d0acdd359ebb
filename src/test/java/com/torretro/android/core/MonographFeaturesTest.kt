package com.torretro.android.core

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.activity.DrugIDResultActivity
import com.torretro.android.core.activity.IVCompatActivity
import com.torretro.android.core.activity.InteractActivity
import com.torretro.android.core.activity.ondemand.DatabasesActivity
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.couchbase.monograph.MonographFragment
import com.torretro.android.core.couchbase.monograph.MonographMoreBottomSheetFragment
import com.torretro.android.core.couchbase.monograph.MonographOutlineFragment
import com.torretro.android.core.couchbase.monograph.jump.JumpMonographFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView

/** The device's part of printing (Robolectric has no print service): the WebView gives a print adapter, the print service records the job. */
@Implements(WebView::class)
class PrintingWebView : ShadowWebView() {
    @Implementation
    protected fun createPrintDocumentAdapter(name: String): android.print.PrintDocumentAdapter = object : android.print.PrintDocumentAdapter() {
        override fun onLayout(o: android.print.PrintAttributes?, n: android.print.PrintAttributes?, c: android.os.CancellationSignal?, cb: LayoutResultCallback?, e: android.os.Bundle?) {}
        override fun onWrite(p: Array<out android.print.PageRange>?, d: android.os.ParcelFileDescriptor?, c: android.os.CancellationSignal?, cb: WriteResultCallback?) {}
    }
}

/** The WebView host's part Robolectric leaves out: a page loaded into a WebView reports onPageFinished to its client. */
@Implements(WebView::class)
class PageLoadingWebView : ShadowWebView() {
    @Implementation
    override fun setWebViewClient(client: android.webkit.WebViewClient?) {
        super.setWebViewClient(client)
        performSuccessfulPageLoadClientCallbacks()
    }
}

@Implements(android.print.PrintManager::class)
class RecordingPrintManager {
    companion object { val jobs = mutableListOf<String>() }
    @Implementation
    protected fun print(name: String, adapter: android.print.PrintDocumentAdapter, attributes: android.print.PrintAttributes?): android.print.PrintJob? {
        jobs += name; return null
    }
}

/** What the couchbase monograph screen offers once a monograph is open (online, dataset 301). */
abstract class OpenMonographTest : OfflineContentTest() {

    fun open(docId: String, mono: (MonographActivity) -> Boolean = { true }): MonographActivity {
        val activity = launch(MonographActivity::class.java, MonographActivity.getIntent(app, docId, 301))
        waitFor { activity.viewModel.html.value != null && activity.viewModel.monographMenuStructure.value != null && mono(activity) }
        idle(100)
        while (nextStarted(activity) != null) { /* drop the screens started before */ }
        return activity
    }

    fun web(mono: MonographActivity) = mono.findViewById<WebView>(R.id.wvMonoContent)

    fun startedFrom(mono: MonographActivity): Intent {
        var started: Intent? = null
        waitFor { started = nextStarted(mono); started != null }
        return started!!
    }

    /** Opens the More sheet and taps the option (it must be shown); returns the screen it started. */
    fun choose(mono: MonographActivity, option: Int): Intent {
        mono.findViewById<View>(R.id.bottom_toolbar_more).performClick(); idle(100)
        val sheet = mono.supportFragmentManager.findFragmentByTag(MonographMoreBottomSheetFragment.TAG) as MonographMoreBottomSheetFragment
        val view = sheet.requireView().findViewById<View>(option)
        assertEquals(View.VISIBLE, view.visibility)
        view.performClick(); idle(100)
        return startedFrom(mono)
    }

    fun clickRow(rv: RecyclerView, text: String) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        fun find(v: View): View? = if (v is TextView && v.text.toString().trim() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { find(it) != null }
        row.performClick(); idle()
    }

}

class MonographFeaturesTest : OpenMonographTest() {

    /** The toolbar's bookmark stores the monograph in the favorites database, and a second tap removes it. */
    @Test
    fun bookmarkAndUnbookmark() {
        signIn()
        val mono = open("1001")
        val favorites = app.accountManager.favoritesDb
        val button = mono.findViewById<View>(R.id.bottom_toolbar_bookmark)
        val label = mono.findViewById<TextView>(R.id.bottom_toolbar_bookmark_label)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        waitFor { favorites.documentsInFavorites.any { it.name == "Acetaminophen" && it.docId == 1001 } }
        waitFor { label.text == app.getString(R.string.favorite_remove_bookmark) }
        button.performClick()
        waitFor { favorites.documentsInFavorites.none { it.name == "Acetaminophen" } }
        waitFor { label.text == app.getString(R.string.favorite_bookmark) }
    }

    /** Links inside the monograph open the screen each kind names; an outside link asks first, then opens the browser. */
    @Test
    fun hyperlinksOpenTheirTargets() {
        signIn()
        val mono = open("1001")
        fun follow(url: String): Intent { mono.viewModel.handleHyperLink(url); return startedFrom(mono) }

        assertEquals(DatabasesActivity::class.java.name,
            follow("lexicomp://index?datasetCode=ldrugs&indexId=3&indexTitle=Analgesic%2C%20Nonopioid").component?.className)
        follow("lexicomp://document?contentId=1002&datasetCode=ldrugs").let {
            assertEquals(MonographActivity::class.java.name, it.component?.className)
            assertEquals("1002", it.getStringExtra(MonographActivity.DOC_ID_KEY))
        }
        follow("lexicomp://document-legacy?contentId=pedi/2002").let {
            assertEquals(MonographActivity::class.java.name, it.component?.className)
            assertEquals("2002", it.getStringExtra(MonographActivity.DOC_ID_KEY))
        }
        follow("lexicomp://search?globalId=6103").let {
            assertEquals("6103", it.getStringExtra(MonographActivity.GLOBAL_ID_KEY))
            assertEquals("301", it.getStringExtra(MonographActivity.DATA_SET_ID_KEY))
        }
        // a Turkish locale lowers "INDEX" to a dotless i; the link host still matches
        val locale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale("tr"))
        try {
            assertEquals(DatabasesActivity::class.java.name, follow("lexicomp://index?datasetCode=ldrugs&indexId=3&indexTitle=Analgesic").component?.className)
        } finally { java.util.Locale.setDefault(locale) }
        follow("lexicomp://iv_compatibility?contentId=6105").let {
            assertEquals(IVCompatActivity::class.java.name, it.component?.className)
            assertEquals(6105, it.getIntExtra("contentId", 0))
        }
        // the calculator module is not downloaded: the link goes to the Calculator module
        assertTrue(follow("lexicomp://calculator?contentId=1").component != null)

        shadowOf(web(mono)).webViewClient.shouldOverrideUrlLoading(web(mono), "https://example.org/label")
        idle()
        val dialog = ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        startedFrom(mono).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.org/label", it.dataString)
        }
    }

    /** Pop-ups: a references link and a modal-content link show their HTML in a dialog once its page has loaded. */
    @Test
    @Config(shadows = [PageLoadingWebView::class])
    fun referencesAndModalContentShowInDialogs() {
        signIn()
        val mono = open("1001")
        fun popUp(url: String): Pair<AlertDialog, String> {
            val before = ShadowAlertDialog.getLatestDialog()
            mono.viewModel.handleHyperLink(url)
            waitFor { ShadowAlertDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
            val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
            return dialog to shadowOf(dialog.findViewById<WebView>(R.id.webViewMonographReferences)!!).lastLoadDataWithBaseURL.data
        }
        popUp("lexicomp://references?html=%3Col%3E%3Cli%3EProduct%20information%2C%20acetaminophen%20tablets.%3C%2Fli%3E%3C%2Fol%3E").let { (dialog, page) ->
            assertTrue(texts(dialog.window!!.decorView).contains(app.getString(R.string.references)))
            assertTrue(page, page.contains("<li>Product information, acetaminophen tablets.</li>"))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
            assertTrue(!dialog.isShowing)
        }
        popUp("lexicomp://modal-content?title=Hepatotoxicity&html=%3Cp%3ERisk%20rises%20above%204%20g%2Fday.%3C%2Fp%3E").let { (dialog, page) ->
            assertTrue(texts(dialog.window!!.decorView).contains("Hepatotoxicity"))
            assertTrue(page, page.contains("<p>Risk rises above 4 g/day.</p>"))
            dialog.findViewById<View>(R.id.adr_close)!!.performClick(); idle()
            assertTrue(!dialog.isShowing)
        }
    }

    /** The outline drawer lists the fields and a tap scrolls the page to one; the jump list does the same. */
    @Test
    fun outlineAndJumpListScrollToField() {
        signIn()
        val mono = open("1001")
        val fragment = mono.supportFragmentManager.findFragmentById(R.id.fragmentContainerMonograph) as MonographFragment
        val outline = fragment.childFragmentManager.findFragmentById(R.id.outlineView) as MonographOutlineFragment
        clickRow(outline.getRecyclerView(), "Dosing: Adult")
        waitFor { mono.viewModel.outlineItemClicked.value == "f_dosing-adult" }
        idle()
        assertTrue(shadowOf(web(mono)).lastEvaluatedJavascript.contains("getElementById('f_dosing-adult')"))

        mono.findViewById<View>(R.id.bottom_toolbar_jump).performClick(); idle(100)
        val jump = mono.supportFragmentManager.findFragmentById(R.id.fragmentContainerMonograph) as JumpMonographFragment
        clickRow(jump.binding.recyclerView, "Use")
        idle(100)
        assertTrue(shadowOf(web(mono)).lastEvaluatedJavascript.contains("getElementById('f_use')"))
        assertTrue(mono.supportFragmentManager.findFragmentById(R.id.fragmentContainerMonograph) is MonographFragment)
    }

    /** The find bar highlights the typed term in the page and steps through the hits. */
    @Test
    fun findInPageHighlightsAndStepsThroughHits() {
        signIn()
        val mono = open("1001")
        mono.findViewById<View>(R.id.bottom_toolbar_find).performClick(); idle()
        assertEquals(View.VISIBLE, mono.barFindIn.root.visibility)
        mono.findViewById<EditText>(R.id.editTextSearch).setText("dose")
        idle(400)
        val shadow = shadowOf(web(mono))
        assertEquals("highlightAllOccurencesOfString([\"dose\"], 'Mono')", shadow.lastEvaluatedJavascript)
        // the page's script answers with the ids of the marks it made
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("\"{\\\"searchTerm\\\":\\\"dose\\\",\\\"resultIds\\\":[\\\"Mono0\\\",\\\"Mono1\\\"]}\"")
        idle()
        assertEquals("goToSelectedItem('Mono0');", shadow.lastEvaluatedJavascript)
        assertTrue(mono.barFindIn.imageViewArrowDown.isEnabled)
        mono.barFindIn.imageViewArrowDown.performClick(); idle()
        assertEquals("goToSelectedItem('Mono1');", shadow.lastEvaluatedJavascript)
        // the find is logged to usage (WKU) through the application ServiceCallUtils holds, and sent to the edge server
        fun logged() = server.getUsageEvents().any { it.get("type")?.asString == "lmo-search-monograph" && it.toString().contains("dose") }
        waitFor { com.torretro.android.core.managers.ServiceCallUtils.mApplication.lexiUsageManager.forceUpload(); Thread.sleep(500); logged() }
    }

    /** The page asks whether the pronunciation audio exists; the server's media decides show or hide. */
    @Test
    fun pronunciationAudioShownOnlyWhenAvailable() {
        signIn()
        val mono = open("1001")
        val shadow = shadowOf(web(mono))
        shadow.webViewClient.shouldOverrideUrlLoading(web(mono), "checkpronunciationsound:lexicomp://audio?contentId=acetaminophen.mp3")
        waitFor { shadow.lastEvaluatedJavascript == "showPronunciationSound()" }
        shadow.webViewClient.shouldOverrideUrlLoading(web(mono), "checkpronunciationsound:lexicomp://audio?contentId=missing.mp3")
        waitFor { shadow.lastEvaluatedJavascript == "hidePronunciationSound()" }
    }

    /** Print in the More sheet hands the page's print adapter to the print service under the app's job name. */
    @Test
    @Config(shadows = [PrintingWebView::class, RecordingPrintManager::class])
    fun printStartsAPrintJob() {
        signIn()
        val mono = open("1001")
        mono.findViewById<View>(R.id.bottom_toolbar_more).performClick(); idle(100)
        val sheet = mono.supportFragmentManager.findFragmentByTag(MonographMoreBottomSheetFragment.TAG) as MonographMoreBottomSheetFragment
        sheet.requireView().findViewById<View>(R.id.option_print).performClick(); idle(100)
        assertEquals(listOf(app.getString(R.string.app_name) + " Document"), RecordingPrintManager.jobs)
    }
}

/** The More sheet's module items, in a test JVM of its own (module downloads after other tests of one JVM do not finish). */
class MonographMoreSheetTest : OpenMonographTest() {
    /** With the modules downloaded, the More sheet opens Interactions, Drug ID and IV compatibility for the monograph. */
    @Test
    fun moreSheetOpensOtherModules() {
        download(null, "interact", "drugid", "1504_trissels")
        val acetaminophen = open("1001") { it.viewModel.monographMenuStructure.value!!.interactionsItem != null }
        assertEquals(InteractActivity::class.java.name, choose(acetaminophen, R.id.option_interactions).component?.className)
        assertTrue(app.interactAnalysisSelection.sections.first { it.sectionID == 0 }.selection.isNotEmpty())
        assertEquals(DrugIDResultActivity::class.java.name, choose(acetaminophen, R.id.option_drug_id).component?.className)
        val vancomycin = open("1003") { it.viewModel.monographMenuStructure.value!!.ivCompatibilityItem != null }
        choose(vancomycin, R.id.option_iv_compatibility).let {
            assertEquals(IVCompatActivity::class.java.name, it.component?.className)
            assertEquals(6105, it.getIntExtra("contentId", 0))
        }
    }

}

/** Leaflets: an account with the patient-leaflet datasets (pated_f 259, pedip_f 261) downloaded. */
class MonographLeafletsTest : OpenMonographTest() {
    /** The leaflet account has no Interact, Drug ID or IVC database; both its leaflet datasets are downloaded. */
    private fun signInWithLeaflets(): com.torretro.android.core.activity.v2.MainActivity {
        signIn(this, "leaflets.user@example.test")
        com.torretro.android.core.managers.NavigationManager.continueToMainAfterLogin(app)
        val main = launch(com.torretro.android.core.activity.v2.MainActivity::class.java)
        waitFor { prefs.cachedModuleList.isNotEmpty() }
        downloadDataset("pated_f"); downloadDataset("pedip_f")
        return main
    }

    /** The legacy monograph's overflow items do nothing when their database is missing, or when no leaflet document matches. */
    @Test
    fun overflowItemsWithoutDatabaseOrLeafletDoNothing() {
        val host = signInWithLeaflets()
        val menu = Class.forName("com.torretro.android.core.fragment.LibraryMonographOverflowMenu")
            .getDeclaredConstructor(android.content.Context::class.java, View::class.java).apply { isAccessible = true }
            .newInstance(host, View(host)) as androidx.appcompat.widget.PopupMenu
        // a document of the adult leaflet dataset whose global id no leaflet document has
        menu.javaClass.getDeclaredField("document").apply { isAccessible = true }.set(menu,
            com.torretro.android.core.model.LibraryDocument(app.accountManager.getDbByProductId(259), 1, 999999, "Orphan"))
        for (name in listOf("triggerDrugId", "triggerInteract", "triggerAdultLeaflet", "triggerPedsLeaflet"))
            menu.javaClass.getDeclaredMethod(name).apply { isAccessible = true }.invoke(menu)
        menu.javaClass.getDeclaredMethod("onMenuItemClickForItem", android.view.MenuItem::class.java).apply { isAccessible = true }
            .invoke(menu, menu.menu.findItem(R.id.menu_item_ivc))
        idle(100)
    }

    /** The More sheet's Adult and Pediatric items open the drug's sibling monograph in each leaflet dataset, found by its global id. */
    @Test
    fun leafletItemsOpenTheSiblingMonographs() {
        signInWithLeaflets()
        val ibuprofen = open("1004") { it.viewModel.monographMenuStructure.value!!.let { m -> m.adultItem != null && m.pediatricItem != null } }
        for ((option, dataset, title) in listOf(Triple(R.id.option_adult, "259", "Ibuprofen: Patient Leaflet"),
                Triple(R.id.option_pediatric, "261", "Ibuprofen: Pediatric Patient Leaflet"))) {
            val intent = choose(ibuprofen, option)
            assertEquals("6107" to dataset, intent.getStringExtra(MonographActivity.GLOBAL_ID_KEY) to intent.getStringExtra(MonographActivity.DATA_SET_ID_KEY))
            val leaflet = launch(MonographActivity::class.java, intent)
            waitFor { leaflet.viewModel.monograph.value?.firstOrNull()?.title == title }
        }
    }
}
