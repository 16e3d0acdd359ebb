/*
 * Routes links from the Kidney Dosing screen's WebView without a real page load. The WebView is
 * found in the window, and links are passed straight to its WebViewClient as if the page had
 * navigated. A calculator link on the test server must open that calculator's monograph. An
 * outside link must raise a Compose confirmation: Cancel starts nothing, and OK starts a VIEW
 * intent for that exact URL.
 */
package com.torretro.android.core

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.activity.v2.KidneyDosingActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Kidney Dosing Tool: calculator links open the calculator; external links ask first, then open the browser. */
class KidneyDosingLinksTest : ModuleScreenTest() {

    /**
     * Searches depth first and returns the first WebView found, or null.
     */
    private fun webView(root: View): WebView? = when (root) {
        is WebView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { webView(root.getChildAt(it)) }
        else -> null
    }

    /** The link handed to the screen's WebViewClient as the WebView does when the page navigates. */
    private fun tap(wv: WebView, url: String) = shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun calculatorAndExternalLinksAreRouted() {
        val main = signInWithModules("calc")
        ShadowChoreographer.setPaused(true) // the screen's loader spins until a page finishes, which Robolectric never reports
        val kd = open(main, Module.KidneyDosing, KidneyDosingActivity::class.java)
        // The screen must have asked its WebView to load a URL before the WebView and its client
        // are used.
        waitFor(20) { webView(kd.window.decorView)?.let { shadowOf(it).lastLoadedUrl } != null }
        val wv = webView(kd.window.decorView)!!

        // The link is built on the test server's base URL.
        assertTrue(tap(wv, server.baseUrl + "action/calc/calculator/2"))
        // peek leaves the start queued for follow.
        waitFor { shadowOf(kd).peekNextStartedActivity() != null }
        val calc = follow(kd, MonographActivity::class.java)
        val web = calc.findViewById<WebView>(R.id.wvMonoContent)
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Body Mass Index"))

        val pubmed = "https://pubmed.example.test/entrez?cmd=Retrieve&db=pubmed&list_uids=123"
        assertTrue(tap(wv, pubmed))
        waitFor(on = kd) { composeTexts(kd).contains("This link opens outside the app. Continue?") }
        composeClick(kd, "Cancel")
        waitFor(on = kd) { !composeTexts(kd).contains("External link") }
        // Cancel must leave no activity started.
        assertNull(shadowOf(kd).peekNextStartedActivity())
        assertTrue(tap(wv, pubmed))
        waitFor(on = kd) { composeTexts(kd).contains("This link opens outside the app. Continue?") }
        composeClick(kd, "OK")
        waitFor { shadowOf(kd).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue, unlike peek.
        val browser = shadowOf(kd).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(pubmed, browser.dataString)
    }
}
