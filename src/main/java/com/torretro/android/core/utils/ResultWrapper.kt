/*
 * Wraps an outcome either as Success, carrying the data and whether it came from the server, or as
 * Failure with its exception. onSuccess and onFailure can be chained, since each returns the same
 * wrapper.
 */
package com.torretro.android.core.utils

sealed class ResultWrapper<out T: Any?> {
    data class Success<out T: Any?>(val data: T, val fromServer: Boolean) : ResultWrapper<T>()
    data class Failure(val exception: Throwable) : ResultWrapper<Nothing>()

    inline infix fun onSuccess(function: (T, Boolean) -> Unit): ResultWrapper<T> = also { if (it is Success) function(it.data, it.fromServer) }
    inline infix fun onFailure(function: (Throwable) -> Unit): ResultWrapper<T> = also { if (it is Failure) function(it.exception) }
}
