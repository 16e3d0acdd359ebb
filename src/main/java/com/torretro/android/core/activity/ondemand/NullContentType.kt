package com.torretro.android.core.activity.ondemand

import com.torretro.android.core.dao.UpdatableDatabase

// Default content type for list items: none
internal object NullContentType : (UpdatableDatabase) -> Nothing? {
    /**
     * A null content type puts every item in one type, so compositions can be reused across all
     * rows.
     */
    override fun invoke(value: UpdatableDatabase): Nothing? = null
}
