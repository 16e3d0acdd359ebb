/*
 * Declares a single callback that receives an untyped result, which may be null.
 */
package com.torretro.android.core.utils

interface ResultCallback {
    fun onResult(result: Any?)
}
