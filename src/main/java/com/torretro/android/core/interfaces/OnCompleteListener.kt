/*
 * Callback that receives either a possibly null result or an exception.
 */
package com.torretro.android.core.interfaces

interface OnCompleteListener<T> {
    fun results(items: T?)
    fun error(exception: Exception)
}
