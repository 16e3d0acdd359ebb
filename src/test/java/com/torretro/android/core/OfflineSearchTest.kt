/*
 * Supplies a base for tests that need local content, plus one offline search test. Before each
 * test the base resets WorkManager's static instances and initializes WorkManager for the current
 * app. download signs in, starts Main, then fetches a dataset through Koin use cases and modules
 * through ModuleDownloadWorker, polling until each is done. setOnline fakes connectivity through
 * Robolectric's ConnectivityManager shadow.
 */
package com.torretro.android.core

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.couchbase.libraryrewrite.DownloadDatasetAndModulesUseCase
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.ModuleDownloadWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext

/** Signed in, with the Lexi-Drugs dataset in the local Couchbase store and the calculator module on disk. */
abstract class OfflineContentTest : SignedInTest() {
    val prefs get() = SharedPreferencesManager.getInstance(app)

    @Before
    fun startWorkManager() {
        // Clearing both static fields drops the instance left by an earlier test's application,
        // since WorkManager.initialize refuses to run twice.
        for (name in listOf("sDelegatedInstance", "sDefaultInstance"))
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(app, Configuration.Builder().build())
        // Reflectively calls lifecycle-process's internal init, which Kotlin exposes under this
        // mangled name, so ProcessLifecycleOwner is bound to this app.
        androidx.lifecycle.ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", android.content.Context::class.java).invoke(null, app)
    }

    /** Downloads the dataset as the library screen does (its use cases from Koin), and the given modules through the app's worker. */
    fun download(dataset: String?, vararg modules: String) {
        signIn()
        launch(MainActivity::class.java)
        // No download starts until the preferences hold a non-empty cached module list.
        waitFor { prefs.cachedModuleList.isNotEmpty() }
        if (dataset != null) downloadDataset(dataset)
        if (modules.isNotEmpty()) {
            var done = false
            // The completion callback only sets done; waitLong polls that flag.
            ModuleDownloadWorker().startDownloadWorker(modules.toList(), app) { done = true }
            waitLong { done }
        }
    }

    fun downloadDataset(dataset: String) {
        val koin = GlobalContext.get()
        var failure: Throwable? = null
        // The use cases run on a separate thread so the test thread stays free to idle the main
        // looper in waitLong; any throwable is kept in failure and rethrown after the wait.
        Thread {
            try {
                runBlocking {
                    // the library lists a dataset once the account's products are in
                    var model = koin.get<GetAccessibleDatasetsUseCase>()().firstOrNull { it.code == dataset }
                    // Up to 60 further lookups, 250 ms apart (about 15 seconds); if the dataset
                    // never appears, model!! throws and that failure is rethrown.
                    for (i in 0 until 60) { if (model != null) break; Thread.sleep(250); model = koin.get<GetAccessibleDatasetsUseCase>()().firstOrNull { it.code == dataset } }
                    koin.get<DownloadDatasetAndModulesUseCase>().downloadDatasets(listOf(model!!))
                }
            } catch (t: Throwable) { failure = t }
        }.start()
        // Completion is judged by the dataset code among the stored downloaded-dataset codes, not
        // by the coroutine ending.
        waitLong { failure != null || prefs.getDownloadedDatasetCodes()?.contains(dataset) == true }
        failure?.let { throw it }
    }

    fun setOnline(online: Boolean) {
        val cm = app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val state = if (online) android.net.NetworkInfo.DetailedState.CONNECTED else android.net.NetworkInfo.DetailedState.DISCONNECTED
        // The active network becomes Wi-Fi that is always available, with its connected flag
        // following online.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(state, android.net.ConnectivityManager.TYPE_WIFI, 0, true, online))
    }

    fun waitLong(cond: () -> Boolean) {
        // A 40-second budget, longer than waitFor's 30; each round idles the main looper 50 ms,
        // then sleeps 50 ms.
        val end = System.currentTimeMillis() + 40000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(50); Thread.sleep(50)
        }
    }
}

class OfflineSearchTest : OfflineContentTest() {

    /** Offline search: with "work offline" on, search answers from the local full-text index and the calculator module. */
    @Test
    fun offlineSearchUsesLocalIndexAndCalculators() {
        download("ldrugs", "calc")
        prefs.isOfflineToggleOn = true
        val search = launch(SearchResultsActivity::class.java, SearchResultsActivity.createIntentWithBundle(app, "", null as String?))
        search.search("acetaminophen")
        waitFor { !search.viewModel.searchResultsLiveData.value.isNullOrEmpty() }
        val results = search.viewModel.searchResultsLiveData.value!!
        assertEquals(listOf("Lexi-Drugs"), results.keys.toList())
        assertTrue(results["Lexi-Drugs"]!!.any { it.searchIndexName == "Acetaminophen" && it.searchBookId == 1001 })

        search.search("creatinine")
        // Calculator hits come under a key containing "Calc"; the expected calculator is then
        // sought across all groups.
        waitFor { search.viewModel.searchResultsLiveData.value?.keys?.any { it.contains("Calc") } == true }
        val calcs = search.viewModel.searchResultsLiveData.value!!.values.flatten()
        assertTrue(calcs.map { it.searchIndexName }.toString(), calcs.any { it.searchIndexName == "Creatinine Clearance (Cockcroft-Gault)" })
    }
}
