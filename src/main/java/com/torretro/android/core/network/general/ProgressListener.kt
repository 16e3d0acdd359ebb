/*
 * Callback with bytes read so far, total length and a completion flag.
 */
package com.torretro.android.core.network.general

interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
