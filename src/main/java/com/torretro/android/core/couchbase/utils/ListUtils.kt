/*
 * Maps each element matching block to newValue, keeping order and size.
 */
package com.torretro.android.core.couchbase.utils

fun <T> List<T>.replace(newValue: T, block: (T) -> Boolean): List<T> {
    return map {
        if (block(it)) newValue else it
    }
}
