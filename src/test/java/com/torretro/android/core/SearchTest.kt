package com.torretro.android.core

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.UserType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.Before
import com.torretro.android.core.couchbase.SyncUrlsHolder
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import java.net.URL
import java.net.HttpURLConnection
import android.widget.Button
import android.widget.EditText
import com.torretro.android.core.activity.v2.StartupActivity

/** Base for signed-in tests: signs in through the app's own login screen and view model (user@example.test). */
abstract class SignedInTest : LexiAppTest() {
    fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(50); Thread.sleep(50)
        }
    }

    /** Each test starts with this account on no other device (the server outlives the tests). */
    @Before
    fun freshInstall() {
        SharedPreferencesManager.getInstance(app).getSharedPreferences().edit().clear().commit()
        pointSettingsAtServer()
        EdgeServiceAPIClient.clear()
        SyncUrlsHolder.clear(server.gatewayUrl)
        val c = URL(server.updateServerUrl.trimEnd('/') + "/myaccount/rest/accountManager/deactivateAllDevices").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/xml")
        c.outputStream.use { it.write("<customer><email>user@example.test</email><password>Passw0rd!</password><deviceInfo><deviceIds/></deviceInfo></customer>".toByteArray()) }
        c.responseCode; c.inputStream.close()
    }

    /** From the launcher: login screen, email, Sign in, password, Sign in, until Main is started. */
    fun signIn() {
        val startup = launch(StartupActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        idle(200)
        val login = launch(LoginActivity::class.java, nextStarted(startup)!!)
        login.findViewById<EditText>(R.id.etloginEmail).setText("user@example.test")
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        val passwordLayout = login.findViewById<View>(R.id.password_layout)
        waitFor { passwordLayout.visibility == View.VISIBLE }
        login.findViewById<EditText>(R.id.etloginPassword).setText("Passw0rd!")
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        waitFor { SharedPreferencesManager.getInstance(app).isLoggedIn }
        login.finish()
    }
}

class SearchTest : SignedInTest() {

    /** Global search online (server's search), results grouped by dataset, a hit opens its monograph. */
    @Test
    fun globalSearchOnlineOpensMonograph() {
        signIn()
        val search = launch(SearchResultsActivity::class.java,
            SearchResultsActivity.createIntentWithBundle(app, "", null as String?))
        search.search("acetaminophen")
        waitFor { !search.viewModel.searchResultsLiveData.value.isNullOrEmpty() }
        val results = search.viewModel.searchResultsLiveData.value!!
        assertEquals(listOf("Lexi-Drugs", "Pediatric & Neonatal Lexi-Drugs"), results.keys.toList())
        assertEquals("Acetaminophen", results["Lexi-Drugs"]!!.single().searchTitle)
        idle(100)
        val rv = search.findViewById<RecyclerView>(R.id.recycler_view)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        while (nextStarted(search) != null) { /* drop the screens the sign-in started */ }
        var opened: Intent? = null
        for (i in 0 until rv.childCount) {
            rv.getChildAt(i).performClick(); idle()
            opened = nextStarted(search)
            if (opened != null) break
        }
        assertEquals(MonographActivity::class.java.name, opened?.component?.className)
        assertEquals("1001", opened!!.getStringExtra(MonographActivity.DOC_ID_KEY))
        assertEquals("301", opened.getStringExtra(MonographActivity.DATA_SET_ID_KEY))

        // a term with no hits: empty results and the "no results" line; a one-letter term clears
        search.search("zzzqqq")
        waitFor { search.viewModel.searchResultsLiveData.value?.isEmpty() == true && search.viewModel.isLoading.value == false }
        idle(100)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.no_results_found_text_view).visibility)

        // a misspelt term: the results of the term the server names ("Showing results for Amoxicillin")
        search.search("amoxicilin")
        waitFor { search.viewModel.searchSuggestionsLiveData.value?.firstOrNull()?.engineTerm == "Amoxicillin" && search.viewModel.isLoading.value == false }
        assertEquals("Amoxicillin", search.viewModel.searchResultsLiveData.value?.get("Lexi-Drugs")?.firstOrNull()?.searchTitle)
    }

    /** With app review on in remote config, a search past the 51st asks the review stand-in for the prompt. */
    @Test
    fun rateAppPromptAfterSearching() {
        signIn()
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setLocalValue("AppReviewRequestEnabled", "true")
        val prefs = SharedPreferencesManager.getInstance(app)
        prefs.searchPerformedCounter = 51
        val search = launch(SearchResultsActivity::class.java,
            SearchResultsActivity.createIntentWithBundle(app, "", null as String?))
        search.search("warfarin")
        waitFor { (prefs.lastRateAppLaunched ?: 0L) > 0L }
    }

    /** Typing past the server's character limit in the search box asks the server's autocomplete. */
    @Test
    fun autocompleteWhileTyping() {
        signIn()
        val search = launch(SearchResultsActivity::class.java,
            SearchResultsActivity.createIntentWithBundle(app, "", null as String?))
        idle(100)
        val limit = search.viewModel.getAutoCompleteCharLimit()
        search.searchView.setQuery("acetaminophen".take(maxOf(limit, 3)), false)
        waitFor { !search.viewModel.autoCompleteLiveData.value.isNullOrEmpty() }
        assertTrue(search.viewModel.autoCompleteLiveData.value!!.any { it.startsWith("Acetaminophen", ignoreCase = true) })
        waitFor { (search.suggestionsAdapter?.count ?: 0) > 0 }
    }
}
