/*
 * Does the same index lookup for item keys, and the key function must return a non-null value.
 */
package com.torretro.android.core.activity.ondemand

import com.torretro.android.core.dao.UpdatableDatabase

internal class ItemKeyLambda(
    private val key: (UpdatableDatabase) -> Any,
    private val items: List<UpdatableDatabase>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
