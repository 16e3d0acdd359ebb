/*
 * Builds web-view HTML from a named template. One constructor flattens a whole monograph's field
 * tree into the body, and the other wraps a bare snippet. Both first apply the same viewport
 * limits and scripts and stylesheets through setUp. The full page also sets an audio-display CSS
 * value from mediaExists, and the snippet page adds the popup-tables stylesheet.
 */
package com.torretro.android.core.couchbase.monograph

import android.content.Context
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.LexiMonographField

/*
 * This class is in charge of ordering the templates and the content to build the proper html
 * that can be used in a webview
 */
class MonographHtmlTemplate : WKHtmlTemplate {
    constructor(monograph: LexiMonograph, context: Context, mediaExists: Boolean) : super(
        "MonographTemplate",
        context,
    ) {
        setUp()
        val builder = StringBuilder()
        processMonographBody(builder, monograph.fields.orEmpty())
        setBody(builder.toString())
        // The value "none" hides the audio controls when there is no media; otherwise "inherit"
        // leaves their display to the surrounding styles.
        when (mediaExists) {
            false -> setValue("none", "audio-display-css")
            else -> setValue("inherit", "audio-display-css")
        }
    }

    constructor(htmlSnippet: String, context: Context) : super(
        "MonographSnippetTemplate",
        context,
    ) {
        setUp()
        appendCssResource("popup-tables")
        setBody(htmlSnippet)
    }

    private fun setUp() {
        setViewportWidth("device-width")
        setViewportInitialScale("1.0")
        setViewportMaximumScale("2.0")
        // Together with the lines above, this lets pinch zoom range from half size to double size,
        // starting at 1.0.
        setViewportMinimumScale(".5")
        setViewportUserScalable(true)
        appendJavascriptResource("jquery-3.5.1.min")
        appendJavascriptResource("common")
        appendJavascriptResource("monograph.2")
        appendJavascriptResource("find-in-page")
        appendCssResource("noto-sans")
        appendCssResource("standard.min")
        appendCssResource("mono")
        appendCssResource("mono-overrides")
    }

    /**
     * Depth-first pre-order walk: each field's content is appended before its children's. For
     * example, A("a", child B("b")) followed by C("c") yields "abc". Null content or children are
     * skipped.
     */
    private fun processMonographBody(html: StringBuilder, fields: List<LexiMonographField>) {
        fields.forEach { innerField ->
            innerField.content?.let {
                html.append(it)
            }
            innerField.children?.let { children ->
                processMonographBody(html, children)
            }
        }
    }
}
