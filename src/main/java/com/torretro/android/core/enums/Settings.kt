/*
 * Pairs each setting with its option array, title and subtitle resource IDs, which are exposed as
 * properties copied from constructor parameters.
 */
package com.torretro.android.core.enums

import com.torretro.android.core.R

enum class Settings(itemList: Int, title: Int, subTitle: Int) {
    AUTO_UPDATE(R.array.auto_update, R.string.auto_update_title, R.string.auto_update_title_subtext ),
    HISTORY(R.array.history_size, R.string.history_title, R.string.history_description);
    val itemList = itemList
    val title = title
    val subTitle = subTitle
}
