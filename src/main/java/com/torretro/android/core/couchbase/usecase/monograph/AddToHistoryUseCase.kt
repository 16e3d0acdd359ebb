/*
 * Declares a suspending, callable contract that records a monograph in history.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph

interface AddToHistoryUseCase {
    suspend operator fun invoke(monograph: LexiMonograph)
}
