package com.torretro.android.core.couchbase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.LexiMonographMedia
import com.torretro.android.core.couchbase.data.model.isAudio
import com.torretro.android.core.data.LexiMonographMediaRepository
import com.torretro.android.core.model.LexiApplication
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class LexiMonographHtmlPostProcessor(
    private val lexiMonographMediaRepository: LexiMonographMediaRepository,
) {

    /**
     * Returns the input text unchanged apart from these substitutions; a null media list skips the
     * media pass. All replacements ignore case.
     */
    suspend fun processedHtml(monograph: LexiMonograph, html: String): String {
        var newHtml = html
        monograph.media?.forEach { media ->
            newHtml = pasteMediaPath(newHtml, media)
        }

        newHtml = newHtml.replace("href=\"/lco/action/search/globalid/", "href=\"lexicomp://search?globalId=", true)
        newHtml = newHtml.replace("href=\"/lco/action/search/", "href=\"lexicomp://search/", true)
        newHtml = newHtml.replace("href=\"/lco/action/doc/retrieve/docid/", "href=\"lexicomp://document-legacy?contentId=", true)
        newHtml = newHtml.replace("<sup class=\"ref\">", "<sup class=\"ref\" onclick=\"showReferences(this);\">", true)
        newHtml = newHtml.replace("href=\"/lco/action/calc/calculator/", "href=\"lexicomp://calculator?contentId=", true)

        return newHtml
    }

    private suspend fun pasteMediaPath(html: String, media: LexiMonographMedia): String {
        var newHtml = html
        val path = media.path ?: ""
        if (media.isAudio()) {
            val url = convertAudioPathToUrl(path)
            newHtml = newHtml.replace("href=\"$path\"", "href=\"$url\"", true)
        } else {
            // Skips the repository fetch when the HTML never mentions this image path.
            if (!newHtml.contains(path, true)) {
                return newHtml
            }
            // Online, the image is fetched by path; offline, it is read by docKey. With no docKey,
            // or a null result, the HTML is left unchanged.
            val base64 = when (LexiApplication.isOnline()) {
                true -> lexiMonographMediaRepository.getMediaBase64OnDemand(path)
                else -> {
                    val docKey = media.docKey
                    if (docKey != null) {
                        lexiMonographMediaRepository.getMediaBase64Offline(docKey)
                    } else {
                        null
                    }
                }
            }
            base64?.let {
                // Checks run in order on a case-insensitive substring, so "a.JPEG" gives
                // image/jpeg, "a.gif.png" gives gif, and any unmatched path falls back to png.
                val mimeSubType = when {
                    path.contains(".gif", true) -> "gif"
                    path.contains(".jpg", true) || path.contains(".jpeg", true) -> "jpeg"
                    path.contains(".svg", true) -> "svg+xml"
                    else -> "png"
                }
                val mimeType = "image/${mimeSubType}"
                // Only src attributes are inlined; other references to the same path stay as they
                // are.
                newHtml = newHtml.replace("src=\"$path\"", "src=\"data:$mimeType;base64,$it\"", true)
            }
        }
        return newHtml
    }

    private fun urlEncode(value: String): String {
        return URLEncoder.encode(value, StandardCharsets.UTF_8.toString()).replace("+", "")
    }

    companion object {
        /**
         * Kept in the companion so callers can build the audio URL without an instance; the path
         * is inserted as given, with no encoding.
         */
        fun convertAudioPathToUrl(path: String): String {
            return "lexicomp://audio?contentId=$path"
        }
    }
}
