/*
 * Internal suspend extension that passes the URL unchanged to the fragment's hideAudioIfNeeded.
 */
package com.torretro.android.core.couchbase.monograph

internal suspend fun MonographFragment.hideAudioForUrl(urlString: String) {
    hideAudioIfNeeded(urlString)
}
