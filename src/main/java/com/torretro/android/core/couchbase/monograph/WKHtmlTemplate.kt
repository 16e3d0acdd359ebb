/*
 * Builds an HTML page from an asset template by replacing $name$ markers with stored values.
 * Callers fill the variable map, viewport settings and the CSS and JavaScript lists through the
 * setters and append methods, then call html(). That call rebuilds the viewport meta tag, loads
 * the base .html asset and substitutes variables first, then the joined JavaScript, then the
 * joined CSS. Dark mode and the current year are preset at construction, so every template gets
 * them.
 */
package com.torretro.android.core.couchbase.monograph

import android.content.Context
import com.torretro.android.core.utils.OSThemeFunctions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class WKHtmlTemplate(protected val templateFileName: String, private val context: Context) {
    /**
     * Head, body-onload script, body and viewport meta start as empty strings, so their markers
     * are replaced with nothing when they are never set. The map keeps insertion order, and html()
     * substitutes in that order.
     */
    private val templateVariables: MutableMap<String, String> = mutableMapOf(
        WKHtmlTemplate.kHead to "",
        WKHtmlTemplate.kBodyOnloadJavascript to "",
        WKHtmlTemplate.kBody to "",
        WKHtmlTemplate.kViewportMetaHeader to "",

        )

    /**
     * Only these three entries exist at first; minimum scale and user-scalable join the tag only
     * after their setters run.
     */
    private val viewportMetaVariables: MutableMap<String, String> = mutableMapOf(
        WKHtmlTemplate.kViewportWidth to "device-width",
        WKHtmlTemplate.kViewportInitialScale to "1.0",
        WKHtmlTemplate.kViewportMaximumScale to "1.0"
    )

    private val cssArray = mutableListOf<String>()
    private val jsArray = mutableListOf<String>()

    /**
     * This block runs after the property initializers above, so both maps already exist when
     * setValue writes to them.
     */
    init {
        // Add common template variables
        this.setDarkMode(OSThemeFunctions.isDarkModeEnabled(context))
        // The "yyyy" pattern gives a four-digit year, which fills $current-year$.
        this.setValue(WKHtmlTemplate.yearDateFormat.format(Date()), WKHtmlTemplate.kCurrentYear)
    }

    /**
     * A null value removes the key, so html() leaves that marker in the output as literal text
     * instead of blanking it.
     */
    fun setValue(value: String?, key: String) {
        if (value != null) {
            templateVariables[key] = value
        } else {
            templateVariables.remove(key)
        }
    }

    fun setViewportWidth(width: String) {
        viewportMetaVariables[WKHtmlTemplate.kViewportWidth] = width
    }

    fun setViewportInitialScale(scale: String) {
        viewportMetaVariables[WKHtmlTemplate.kViewportInitialScale] = scale
    }

    fun setViewportMaximumScale(scale: String) {
        viewportMetaVariables[WKHtmlTemplate.kViewportMaximumScale] = scale
    }

    fun setDarkMode(darkMode: Boolean) {
        // False stores an empty string rather than removing the key, so the $darkModeClass$ marker
        // is still cleared.
        setValue(if (darkMode) "darkMode" else "", WKHtmlTemplate.kDarkModeClass)
    }

    fun setViewportMinimumScale(scale: String) {
        viewportMetaVariables[WKHtmlTemplate.kViewportMinimumScale] = scale
    }

    fun setViewportUserScalable(scalable: Boolean) {
        // Booleans are written as "1" or "0" in the viewport content string.
        viewportMetaVariables[WKHtmlTemplate.kViewportUserScalable] = if (scalable) "1" else "0"
    }

    /**
     *
     * <P>This function appends Javascript, so multiple calls will append to the end of the variable.</P>
     *
     */
    fun appendJavascript(script: String) {
        jsArray.add(script)
    }

    /**
     * Reads the asset named resourceName plus ".js" and wraps it in BEGIN/END comment lines naming
     * the file.
     */
    fun appendJavascriptResource(resourceName: String) {
        val js = try {
            context.assets.open("$resourceName.js")
                .bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            // On a missing or unreadable asset the stack trace is printed and nothing is appended.
            e.printStackTrace()
            return
        }
        this.appendJavascript(
            "/**** BEGIN $resourceName.js ****/\n${js}\n/**** END $resourceName.js ****/\n"
        )
    }

    /**
     * Each call adds one chunk, and getCss() joins the chunks in call order.
     */
    fun appendCss(css: String) {
        cssArray.add(css)
    }

    /**
     * Works like appendJavascriptResource but reads a ".css" asset and appends through appendCss.
     */
    fun appendCssResource(resourceName: String) {
        val css = try {
            context.assets.open("$resourceName.css")
                .bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        this.appendCss(
            "/**** BEGIN $resourceName.css ****/\n${css}\n/**** END $resourceName.css ****/\n"
        )
    }

    fun setBody(body: String) {
        this.setValue(body, WKHtmlTemplate.kBody)
    }

    fun getCss(): String {
        // Chunks are separated by a blank line, so "a" and "b" give "a\n\nb".
        return this.cssArray.joinToString("\n\n")
    }

    fun getJavascript(): String {
        return this.jsArray.joinToString("\n\n")
    }

    /**
     *
     * <P>Load the base html from the template's .html asset</P>
     *
     */
    fun getBaseHtml(): String {
        // On failure this returns an empty string, so html() then returns an empty string as well.
        return try {
            this.context.assets.open("$templateFileName.html")
                .bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun replace(html: String, variableName: String, value: String): String {
        // Matching ignores case, so key "body" replaces both $body$ and $BODY$.
        return html.replace(WKHtmlTemplate.kVariableSymbol + variableName + WKHtmlTemplate.kVariableSymbol, value, true)
    }

    /**
     * Builds the html output from the template.
     */
    fun html(): String {
        // The map is never emptied, so this always runs and overwrites the meta header on every
        // call; the defaults give
        // content='width=device-width,initial-scale=1.0,maximum-scale=1.0'.
        if (viewportMetaVariables.isNotEmpty()) {
            // Rebuild the viewport meta string
            val data = StringBuilder()
            for ((key, value) in viewportMetaVariables) {
                if (data.isNotEmpty()) data.append(",")
                data.append(String.format("%s=%s", key, value))
            }
            this.setValue(
                String.format("<meta name='viewport' content='%s'/>", data),
                WKHtmlTemplate.kViewportMetaHeader
            )
        }

        // Iterate through our template variables.
        @Suppress("LocalVariableName")
        var _html = getBaseHtml()
        // Because replacement runs in map order, a marker inside an earlier value such as the body
        // can still be filled by a later key such as current-year.
        for (entry in templateVariables.entries) {
            // The check runs only when JVM assertions are enabled; a key containing "$" would
            // build a marker that cannot be matched cleanly.
            assert(
                !entry.key.contains(WKHtmlTemplate.kVariableSymbol)
            ) { "Template key error (" + this + "-" + this.templateFileName + ": to prevent programmer error, you cannot have the template variable marker string (marker: " + WKHtmlTemplate.kVariableSymbol + ", found in key:" + entry.key }
            _html = replace(
                _html, entry.key, entry.value
            )
        }

        // Replace our Javascript
        if (getJavascript().isNotBlank()) {
            // Script text is inserted after the variable pass, so markers inside it stay literal;
            // if no script was added, $javascript$ stays in the page.
            _html = replace(_html, WKHtmlTemplate.kJavascript, getJavascript())
        }

        // Replace our CSS
        if (getCss().isNotBlank()) {
            // CSS goes in last, under the same rules as the JavaScript.
            _html = replace(_html, WKHtmlTemplate.kCSS, getCss())
        }

        // Return our html
        return _html
    }

    companion object {
        // Constant string keys used in string replacement method so they're consistent
        const val kHead = "head"

        const val kBodyOnloadJavascript = "bodyOnloadJavascript"
        const val kBody = "body"

        const val kViewportMetaHeader = "viewPortMeta"
        const val kJavascript = "javascript"
        const val kCurrentYear = "current-year"
        const val kDarkModeClass = "darkModeClass"
        const val kViewportInitialScale = "initial-scale"
        const val kViewportMaximumScale = "maximum-scale"
        const val kViewportMinimumScale = "minimum-scale"
        const val kViewportUserScalable = "user-scalable"
        const val kViewportWidth = "width"

        // Defines where we replace Css for pages that require it in the template .html file.
        const val kCSS = "CSS"

        // Symbol used to mark variable replacement
        const val kVariableSymbol = "$"

        /**
         *
         * <P>Used for the current year variable set on every template.</P>
         *
         */
        val yearDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    }
}
