/*
 * Moves hyperlink handling for a monograph onto the IO dispatcher, so the caller's thread is not
 * blocked while the gateway works.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.MonographHyperlinkGateway
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HandleHyperlinkMonographUseCaseImpl(
    private val monographHyperlinkGateway: MonographHyperlinkGateway
) : HandleHyperlinkMonographUseCase {
    override suspend operator fun invoke(url: String, monograph: LexiMonograph): Boolean =
        withContext(Dispatchers.IO) {
            // The gateway's Boolean is returned unchanged, and any exception it throws reaches the
            // caller.
            monographHyperlinkGateway.handleLink(url, monograph)
        }
}
