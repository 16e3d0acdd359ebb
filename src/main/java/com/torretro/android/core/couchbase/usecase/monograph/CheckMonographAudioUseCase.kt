/*
 * Declares a suspending Boolean check taking an audio URL and a monograph.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph

interface CheckMonographAudioUseCase {
    suspend operator fun invoke(url: String, monograph: LexiMonograph): Boolean
}
