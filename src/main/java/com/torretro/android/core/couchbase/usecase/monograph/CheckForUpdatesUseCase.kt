/*
 * Declares a suspending check that returns the keys of a monograph's documents whose revisions
 * differ.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph

interface CheckForUpdatesUseCase {
    suspend operator fun invoke(monograph: LexiMonograph): List<String>
}
