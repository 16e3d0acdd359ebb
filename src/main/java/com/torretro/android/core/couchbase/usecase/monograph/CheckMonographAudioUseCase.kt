package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph

interface CheckMonographAudioUseCase {
    /**
     * The url may be null; the monograph is passed alongside it.
     */
    suspend operator fun invoke(url: String?, monograph: LexiMonograph): Boolean
}
