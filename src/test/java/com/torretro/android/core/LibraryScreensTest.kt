package com.torretro.android.core

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torretro.android.core.activity.ondemand.offlinecontent.OfflineDatabasesActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.couchbase.library.LibraryActivity
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import com.torretro.android.core.activity.ondemand.DatabasesActivity
import com.torretro.android.core.couchbase.indexItem.IndexItemActivity
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.couchbase.about.AboutThisDatabaseActivity
import android.widget.TextView
import org.robolectric.shadows.ShadowToast
import com.torretro.android.core.couchbase.index.IndexActivity
import org.koin.core.context.GlobalContext
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase

/** Compose screens' texts and clicks, read from the semantics trees of every window (sheets and dialogs too). */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
internal fun composeNodes(activity: Activity): List<SemanticsNode> {
    val out = ArrayList<SemanticsNode>()
    fun walkNode(n: SemanticsNode) { out.add(n); n.children.forEach { walkNode(it) } }
    fun walk(v: View) {
        // Robolectric does not draw, and a Compose view measures its changed content (lazy list items) while drawing
        if (v is RootForTest) { v.measureAndLayoutForTest(); walkNode(v.semanticsOwner.unmergedRootSemanticsNode) }
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    val global = Class.forName("android.view.WindowManagerGlobal")
    val views = global.getDeclaredField("mViews").apply { isAccessible = true }
        .get(global.getMethod("getInstance").invoke(null)) as List<*>
    fun owner(v: View): Any? { var c = v.context; while (c is ContextWrapper && c !is Activity) c = c.baseContext; return c }
    walk(activity.window.decorView)
    views.toList().map { it as View }.filter { it !== activity.window.decorView && owner(it) === activity }.forEach { walk(it) }
    return out
}

internal fun composeTexts(activity: Activity): List<String> =
    composeNodes(activity).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

internal fun composeClick(activity: Activity, text: String) {
    var n: SemanticsNode? = composeNodes(activity).first { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)
    }
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    n!!.config[SemanticsActions.OnClick].action!!.invoke()
}

/**
 * What a new process starts with: WorkManager and the process lifecycle for this test's application, and no
 * Couchbase session, database or queued replication from the previous test.
 */
internal fun startAsNewProcess(app: android.content.Context) {
    for (name in listOf("sDelegatedInstance", "sDefaultInstance"))
        WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    WorkManager.initialize(app, Configuration.Builder().build())
    com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager.sessionId = ""
    val source = com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource::class.java
    source.getDeclaredField("mainDatabase").apply { isAccessible = true }.set(null, null)
    (source.getDeclaredField("replicatorConfigurations").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    androidx.lifecycle.ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", android.content.Context::class.java).invoke(null, app)
}

/** The databases lists, the offline content screens and the download library. */
/** The library test classes' steps: each class starts as a new process and signs in. */
abstract class LibraryTest : SignedInTest() {
    protected val prefs get() = SharedPreferencesManager.getInstance(app)

    @Before
    fun startWorkManager() = startAsNewProcess(app)

    /** Signs in, lets Main refresh the account, and returns Main. */
    protected fun signedInMain(): MainActivity {
        signIn()
        launch(MainActivity::class.java)
        waitFor { prefs.cachedModuleList.isNotEmpty() }
        // the datasets' metadata the sign-in started replicating
        waitFor { kotlinx.coroutines.runBlocking { GlobalContext.get().get<GetAccessibleDatasetsUseCase>()().size == 3 } }
        val main = launch(MainActivity::class.java)
        while (nextStarted(main) != null) { }
        return main
    }

    protected fun waitForText(activity: Activity, text: String) =
        try { waitFor { composeTexts(activity).contains(text) } } catch (e: IllegalStateException) { throw AssertionError("$text not in ${composeTexts(activity)} (${composeNodes(activity).size} nodes)") }

    /** From Main's offline item, the offline content screen's databases row opens the library. */
    protected fun openLibrary(): LibraryActivity {
        val main = signedInMain()
        NavigationManager.goToModule(main, Module.OfflineScreen)
        val offline = launch(OfflineDatabasesActivity::class.java, nextStarted(main))
        waitForText(offline, "0 of 3 databases")
        composeClick(offline, "0 of 3 databases")
        return launch(LibraryActivity::class.java, nextStarted(offline))
    }

    /** Taps a dataset's download icon in the library and waits until the app records it as downloaded. */
    protected fun download(library: LibraryActivity, title: String, code: String) {
        val available = library.findViewById<RecyclerView>(R.id.recyclerViewAvailableDatasets)
        waitFor { rowOf(available, title) != null }
        rowOf(available, title)!!.findViewById<View>(R.id.imageViewDownload).performClick()
        waitFor { prefs.getDownloadedDatasetCodes()?.contains(code) == true }
    }

    protected fun rowOf(list: RecyclerView, title: String): View? {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(title) }
    }
}

class LibraryScreensTest : LibraryTest() {
    /** The drawer's offline item opens the offline content screen with counts and the auto-update choice. */
    @Test
    fun offlineDatabasesScreenCountsChoosesAutoUpdateAndOpensLibrary() {
        val main = signedInMain()
        NavigationManager.goToModule(main, Module.OfflineScreen)
        val offline = launch(OfflineDatabasesActivity::class.java, nextStarted(main))
        waitForText(offline, "0 of 3 databases")
        composeClick(offline, "WiFi and Data"); idle()
        waitForText(offline, "WiFi Only")
        composeClick(offline, "WiFi Only"); idle(500)
        assertEquals("WiFi Only", prefs.getUpdatePreference())
        waitFor { composeTexts(offline).count { it == "WiFi Only" } == 1 }
        composeClick(offline, "0 of 3 databases")
        assertEquals(LibraryActivity::class.java.name, nextStarted(offline)?.component?.className)
        composeClick(offline, "Info"); idle(500)
        waitForText(offline, "Content update history")
        assertTrue(composeTexts(offline).contains("No databases"))
    }

    /** The drawer's Databases item lists the account's datasets; online, a dataset opens its indexes, an index its items, an item its monograph. */
    @Test
    fun databasesListAndOnlineIndexBrowser() {
        val main = signedInMain()
        NavigationManager.goToModule(main, Module.Databases)
        val dbs = launch(DatabasesActivity::class.java, nextStarted(main))
        waitForText(dbs, "Pediatric & Neonatal Lexi-Drugs")
        composeClick(dbs, "Lexi-Drugs")
        waitForText(dbs, "Generic Names")
        composeClick(dbs, "Generic Names")
        waitForText(dbs, "Acetaminophen")
        composeClick(dbs, "Acetaminophen")
        waitFor { shadowOf(dbs).peekNextStartedActivity() != null }
        val opened = nextStarted(dbs)!!
        assertEquals(MonographActivity::class.java.name, opened.component?.className)
        assertEquals("1001", opened.getStringExtra(MonographActivity.DOC_ID_KEY))
    }

    /** The library lists the account's datasets; one downloads (prebuilt copy), another is cancelled. */
    @Test
    fun libraryDownloadsADatasetAndCancelsAnother() {
        val library = openLibrary()
        val available = library.findViewById<RecyclerView>(R.id.recyclerViewAvailableDatasets)
        waitFor { rowOf(available, "Pediatric & Neonatal Lexi-Drugs") != null }
        // a download cancelled from the library's cancel button stays off the device
        rowOf(available, "Pediatric & Neonatal Lexi-Drugs")!!.findViewById<View>(R.id.imageViewDownload).performClick()
        val cancel = library.findViewById<TextView>(R.id.textViewEdit)
        assertEquals(app.getString(R.string.cancel_download_button_text), cancel.text.toString())
        cancel.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Download cancelled" }
        assertTrue(prefs.getDownloadedDatasetCodes()?.contains("pedi") != true)

        download(library, "Lexi-Drugs", "ldrugs")
        val downloaded = library.findViewById<RecyclerView>(R.id.recyclerViewDownloadedDatasets)
        waitFor { rowOf(downloaded, "Lexi-Drugs") != null }
        // the download has finished: the button is Edit again
        repeat(10) { idle(100); Thread.sleep(50) }
        assertEquals(app.getString(R.string.edit_button_text), cancel.text.toString())
    }

    /** A downloaded dataset opens its indexes from the library, an index its items, an item its monograph. */
    @Test
    fun offlineIndexBrowserOpensIndexItemsAndMonograph() {
        val library = openLibrary()
        download(library, "Lexi-Drugs", "ldrugs")
        val downloaded = library.findViewById<RecyclerView>(R.id.recyclerViewDownloadedDatasets)
        waitFor { rowOf(downloaded, "Lexi-Drugs") != null }
        rowOf(downloaded, "Lexi-Drugs")!!.performClick()
        val indexes = launch(IndexActivity::class.java, nextStarted(library))
        val list = indexes.findViewById<RecyclerView>(R.id.recyclerViewItems)
        waitFor { rowOf(list, "Generic Names") != null }
        rowOf(list, "About this database")!!.performClick()
        assertEquals(AboutThisDatabaseActivity::class.java.name, nextStarted(indexes)?.component?.className)
        rowOf(list, "Generic Names")!!.performClick()
        val items = launch(IndexItemActivity::class.java, nextStarted(indexes))
        val itemList = items.findViewById<RecyclerView>(R.id.recyclerViewItems)
        waitFor { rowOf(itemList, "Warfarin") != null }
        rowOf(itemList, "Warfarin")!!.performClick()
        val opened = nextStarted(items)!!
        assertEquals(MonographActivity::class.java.name, opened.component?.className)
        val mono = launch(MonographActivity::class.java, opened)
        waitFor { mono.viewModel.monograph.value?.firstOrNull()?.title == "Warfarin" }
    }

    /** A download row whose only change is its waiting flag, error text or part counts is bound again. */
    @Test
    fun downloadRowChangesAreSeenByTheDiff() {
        val old = com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel("ldrugs", "ldrugs", "Lexi-Drugs", "Drug monographs")
        for (changed in listOf(old.copy(isWaiting = true), old.copy(errorMessage = "Download cancelled"), old.copy(currentPart = 2, totalParts = 5)))
            assertTrue(changed.toString(), !com.torretro.android.core.couchbase.library.DownloadableDiffUtilCallback(listOf(old), listOf(changed)).areContentsTheSame(0, 0))
    }
}
