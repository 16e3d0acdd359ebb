/*
 * Contract for handling a hyperlink inside a monograph, with the outcome reported as a Boolean.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph

interface HandleHyperlinkMonographUseCase {

	suspend operator fun invoke(url: String, monograph: LexiMonograph): Boolean
}
