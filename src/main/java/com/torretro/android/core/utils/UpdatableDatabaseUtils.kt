/*
 * Filters UpdatableDatabase records by expiry, with a static wrapper for Java callers.
 */
package com.torretro.android.core.utils

import com.torretro.android.core.dao.UpdatableDatabase
import java.util.Date

fun UpdatableDatabase.isUpdatable(): Boolean {
    val exits = listOf(0, 11, -1)
    // True only when expiration is non-null and at or after now, and statusCode is not 0, 11 or
    // -1.
    return  this.expiration?.let { dateExpiry ->
        dateExpiry.time >= Date().time && !exits.contains(this.statusCode)
    } == true
}

fun List<UpdatableDatabase>.removeExpiredModules(): List<UpdatableDatabase> {
    val date = Date()
    // Keeps modules that expire strictly after now; a null expiration is dropped.
    return this.filter{it ->
        it.expiration?.time?.let { dbTime ->
            dbTime > date.time
        } == true
    }
}

object UpdatableDatabaseUtils {
    @JvmStatic
    fun removeExpiredModules(modules: List<UpdatableDatabase>): List<UpdatableDatabase> = modules.removeExpiredModules()
}
