/*
 * Declares suspending checks made on a link URL within a monograph: whether the link was handled,
 * and whether it has audio.
 */
package com.torretro.android.core.couchbase.data

import com.torretro.android.core.couchbase.data.model.LexiMonograph

interface MonographHyperlinkGateway {

    suspend fun handleLink(url: String, monograph: LexiMonograph): Boolean

    suspend fun hasAudio(url: String, monograph: LexiMonograph): Boolean

}
