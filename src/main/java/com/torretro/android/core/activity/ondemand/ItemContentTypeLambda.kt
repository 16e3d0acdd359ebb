/*
 * Turns a per-database content-type function into an index-based one by looking up each index in
 * the given list.
 */
package com.torretro.android.core.activity.ondemand

import com.torretro.android.core.dao.UpdatableDatabase

internal class ItemContentTypeLambda(
    private val contentType: (UpdatableDatabase) -> Any?,
    private val items: List<UpdatableDatabase>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
