/*
 * Handles uncaught coroutine failures by logging the exception message and printing its stack
 * trace; nothing is rethrown, so handling ends here.
 */
package com.torretro.android.core.couchbase.di

import com.torretro.android.core.utils.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AppCoroutineExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A null message is logged as the text "null", so the printed stack trace below may be the
        // only detail.
        Log.e("AppCoroutine", "Caught exception: ${exception.message}")
        exception.printStackTrace()
    }
}
