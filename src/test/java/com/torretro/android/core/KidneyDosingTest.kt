/*
 * Drives the Kidney Dosing screen under Robolectric. After signing in with the calc module, it
 * finds the screen's WebView by walking the view tree and checks that the access URL loaded with a
 * Bearer Authorization header. It then gives the WebView's client a main-frame request for a
 * document link and checks that the client claims it and starts MonographActivity with the
 * document's ID.
 */
package com.torretro.android.core

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.torretro.android.core.activity.v2.KidneyDosingActivity
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Kidney Dosing Tool: token from the edge server, the access URL loaded, a monograph link routed. */
class KidneyDosingTest : ModuleScreenTest() {

    /**
     * Depth-first search that returns the root if it is a WebView, otherwise the first WebView
     * among a ViewGroup's children in child order; leaf views and trees without one give null.
     */
    private fun webView(root: View): WebView? = when (root) {
        is WebView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { webView(root.getChildAt(it)) }
        else -> null
    }

    @Test
    fun loadsAccessUrlWithTokenAndRoutesMonographLink() {
        val main = signInWithModules("calc")
        ShadowChoreographer.setPaused(true) // the screen's loader spins until a page finishes, which Robolectric never reports
        val kd = open(main, Module.KidneyDosing, KidneyDosingActivity::class.java)
        // Both the WebView and its recorded load can be missing at first, hence the safe calls
        // inside the poll.
        waitFor(20) { webView(kd.window.decorView)?.let { shadowOf(it).lastLoadedUrl } != null }
        val wv = webView(kd.window.decorView)!!
        val shadow = shadowOf(wv)
        assertEquals(server.baseUrl + "kidneydosing/", shadow.lastLoadedUrl)
        assertTrue(shadow.lastAdditionalHttpHeaders["Authorization"]!!.startsWith("Bearer "))

        val link = Uri.parse(server.baseUrl + "action/doc/retrieve/ldrugs/6105")
        val request = object : WebResourceRequest {
            override fun getUrl() = link
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the client handles the link itself instead of letting the WebView navigate to
        // it.
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(wv, request))
        waitFor { shadowOf(kd).peekNextStartedActivity() != null }
        val started = shadowOf(kd).nextStartedActivity
        assertEquals(MonographActivity::class.java.name, started.component?.className)
        // The expected ID, 6105, is the link's final path segment.
        assertEquals("6105", started.getStringExtra(MonographActivity.GLOBAL_ID_KEY))
    }
}
