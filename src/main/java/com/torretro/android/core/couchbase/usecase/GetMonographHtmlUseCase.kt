/*
 * Declares rendering a monograph to HTML, given whether its audio file exists.
 */
package com.torretro.android.core.couchbase.usecase

import com.torretro.android.core.couchbase.data.model.LexiMonograph

interface GetMonographHtmlUseCase {
    suspend operator fun invoke(
        monograph: LexiMonograph,
        audioFileExists: Boolean
    ): String
}
