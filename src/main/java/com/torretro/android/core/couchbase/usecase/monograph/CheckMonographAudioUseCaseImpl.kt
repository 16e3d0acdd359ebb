/*
 * Answers whether a monograph hyperlink has audio by delegating to the gateway. The check always
 * runs on the IO dispatcher.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.MonographHyperlinkGateway
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckMonographAudioUseCaseImpl(
    private val monographHyperlinkGateway: MonographHyperlinkGateway,
) : CheckMonographAudioUseCase {

	override suspend operator fun invoke(url: String, monograph: LexiMonograph): Boolean =
		withContext(Dispatchers.IO) {
			return@withContext monographHyperlinkGateway.hasAudio(url, monograph)
		}
}
