/*
 * Declares one no-argument hook, doPrint, that implementing classes must provide.
 */
package com.torretro.android.core.fragment

interface PrintRequestCallback {
    fun doPrint()
}
