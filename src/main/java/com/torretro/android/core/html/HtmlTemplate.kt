/*
 * Builds an HTML page by filling dollar-delimited placeholders in a template that is loaded once,
 * at construction, through a ResourceLoader. Callers collect inline CSS, asset stylesheet and
 * script URLs, body text and a viewport tag. getContentHtml then replaces the matching
 * placeholders inside the template buffer itself and returns that buffer. Tags given to set or
 * setHead are replaced at once. Because replacement edits the buffer in place, a placeholder
 * filled once is gone, and later additions cannot reach it.
 */
package com.torretro.android.core.html

import com.torretro.android.core.utils.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class HtmlTemplate(
    private val resourceLoader: ResourceLoader,
    htmlAsset: String?,
) {
    /**
     * Supplies template text by name; a null result makes the constructor fail when the template
     * is loaded.
     */
    fun interface ResourceLoader {
        fun getResource(fileName: String?): CharSequence?
    }

    class FileSystemResourceLoader(
        val baseDir: File,
    ) : ResourceLoader {
        /**
         * Reads the whole file under baseDir into a buffer sized from its length, decodes it as
         * UTF-8 and trims spaces and control characters at both ends; any exception is logged and
         * yields null.
         */
        override fun getResource(fileName: String?): CharSequence? {
            var inputStream: FileInputStream? = null

            try {
                val file = File(baseDir, fileName)
                val buffer = ByteArray(file.length().toInt())

                inputStream = FileInputStream(file)
                inputStream.read(buffer)

                return String(buffer, Charsets.UTF_8).trim { it <= ' ' }
            } catch (exception: Exception) {
                Log.e("HtmlTemplate", "Error reading file", exception)
                return null
            } finally {
                // A failure while closing is ignored, so the value already chosen is still
                // returned.
                try {
                    inputStream?.close()
                } catch (exception: IOException) {
                }
            }
        }
    }

    private val yearDateFormat: DateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    private val body: StringBuilder = StringBuilder()
    private val inlineCSS: StringBuilder = StringBuilder()
    private var viewPortMeta: String = "<meta name=\"viewport\" content=\"width=device-width, target-densityDpi=medium-dpi\" />"
    private val externalCssUrls: MutableList<String> = mutableListOf()
    private val externalJsUrls: MutableList<String> = mutableListOf()
    /**
     * A StringBuilder from the loader is used as is, so later replacements edit that same object;
     * a null template throws here.
     */
    private val html: StringBuilder = loadAsset(htmlAsset).let { asset -> (asset as? StringBuilder) ?: StringBuilder(asset!!) }

    fun addCssFromApk(cssAsset: String) {
        externalCssUrls += "file:///android_asset/$cssAsset"
    }
    fun addCss(css: String?) {
        inlineCSS.append(css)
    }
    fun addJavaScriptFromApk(jsAsset: String) {
        externalJsUrls += "file:///android_asset/$jsAsset"
    }
    fun addBody(value: CharSequence?) {
        body.append(value)
    }
    fun setBody(value: CharSequence?) {
        body.setLength(0)
        addBody(value)
    }
    fun setHead(value: CharSequence?) {
        replaceAll(html, "\$head\$", value)
    }
    operator fun set(tag: String, value: CharSequence?) {
        replaceAll(html, tag, value)
    }
    fun setViewportMeta(meta: String) {
        viewPortMeta = meta
    }
    /**
     * Body is inserted after the CSS and script tags, so those placeholders inside body text stay
     * literal. A $current-year$ in the body is still replaced with the four-digit year.
     */
    fun getContentHtml(): CharSequence {
        set("\$view-port-meta\$", viewPortMeta)
        replaceAll(html, "\$css\$", inlineCSS.toString())
        replaceAll(html, "\$css-link\$", getCSSURLTags())
        replaceAll(html, "\$javascript\$", getJSURLTags())
        replaceAll(html, "\$body\$", body)
        replaceAll(html, "\$current-year\$", yearDateFormat.format(Date()))
        return html
    }

    /**
     * Rewrites the body buffer, not html, so it changes only body text while $body$ is still
     * unfilled in the template.
     */
    fun getContentHtmlWithCalculatorFix(): CharSequence {
        // Turn number inputs in the body into text inputs before building the page.
        replaceAll(body, "type=\"number\"", "type=\"text\"")
        return this.getContentHtml()
    }

    /*
     * Purpose :  get the CSS url tags to reference external CSS files.
     * Return type: String
     * Return value: String of CSS link tags
     */
    private fun getCSSURLTags(): String {
        return StringBuilder().run {
            externalCssUrls.forEach {
                // no charset
                append("<link rel='stylesheet' type='text/css' href='$it'></link>")
            }
            toString()
        }
    }

    /*
     * Purpose :  get the JS url tags to reference external JavaScripts files.
     * Return type: String
     * Return value : String of JS link tags
     */
    private fun getJSURLTags(): String {
        return StringBuilder().run {
            externalJsUrls.forEach {
                // not async, defer
                append("<script  charset='utf-8' type='text/javascript' src='$it'></script>")
            }
            toString()
        }
    }

    /**
     * Replaces in both html and body, so display tags in body text not yet merged also become
     * block or none.
     */
    protected fun setDivDisplay(tag: String, show: Boolean) {
        if (show) {
            replaceAll(html, tag, "block")
            replaceAll(body, tag, "block")
        } else {
            replaceAll(html, tag, "none")
            replaceAll(body, tag, "none")
        }
    }

    protected fun loadAsset(assetName: String?) : CharSequence? {
        return resourceLoader.getResource(assetName)
    }

    protected fun updateDisplayStyle(html: StringBuilder?, tag: String, show: Boolean) {
        if (show) {
            replaceAll(html, tag, "block")
        } else {
            replaceAll(html, tag, "none")
        }
    }

    companion object {
        /**
         * A null text becomes empty. Each search resumes after the inserted text, so a replacement
         * that contains old is not replaced again: with old $a$ and text x$a$, the next search
         * starts past x$a$ and the loop ends.
         */
        protected fun replaceAll(buff: StringBuilder?, old: String, text: CharSequence?) {
            val text: String = text?.toString() ?: ""
            buff!!
            var ind = buff.indexOf(old)
            while (ind >= 0) {
                buff.replace(ind, ind + old.length, text)
                ind = buff.indexOf(old, ind + text.length)
            }
        }
    }
}
