/*
 * Renders a monograph to HTML in two stages: MonographHtmlTemplate builds the page from the
 * monograph, context and audio flag, then LexiMonographHtmlPostProcessor reworks that HTML and its
 * output is returned.
 */
package com.torretro.android.core.couchbase.usecase

import android.content.Context
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.monograph.LexiMonographHtmlPostProcessor
import com.torretro.android.core.couchbase.monograph.MonographHtmlTemplate

internal class GetMonographHtmlUseCaseImpl(
    private val context: Context,
    private val lexiMonographHtmlPostProcessor: LexiMonographHtmlPostProcessor
) : GetMonographHtmlUseCase {

    override suspend fun invoke(
        monograph: LexiMonograph,
        audioFileExists: Boolean
    ): String {
        val monographHtml = MonographHtmlTemplate(
            monograph,
            context,
            audioFileExists
        ).html()

        // The post-processor gets the monograph as well as the HTML.
        return lexiMonographHtmlPostProcessor.processedHtml(monograph, monographHtml)
    }
}
