/*
 * Reports search focus changes and supplies a vertical translation value.
 */
package com.torretro.android.core.search

interface SearchHandlerCallBack {
    fun hasClearedFocus(stillActive: Boolean?)
    fun hasFocus()
    fun translationYPosition(): Int
}
