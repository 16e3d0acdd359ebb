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
        val end = System.currentTimeMillis() + 15000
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

    @Test
    fun globalSearchOnlineOpensMonograph() {
        signIn()
        val search = launch(SearchResultsActivity::class.java,
            SearchResultsActivity.createIntentWithBundle(app, "", null as String?))
        search.search("acetaminophen")
        waitFor { !search.viewModel.searchResultsLiveData.value.isNullOrEmpty() }
        val results = search.viewModel.searchResultsLiveData.value!!
        println("RESULTS " + results.mapValues { it.value.map { r -> r.searchTitle } })
        idle(100)
        val rv = search.findViewById<RecyclerView>(R.id.recycler_view)
        println("RV " + rv?.adapter?.itemCount)
    }
}
