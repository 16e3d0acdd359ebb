/*
 * Renders one row of the databases list: the title of the database at a given index, a trailing
 * chevron, and a divider underneath. Tapping the row passes that database's product id, title and
 * product name to the callback. Rows are looked up by index in the list supplied at construction.
 */
package com.torretro.android.core.activity.ondemand

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.utils.compose_utils.clickableNoRipple

internal class DatabaseItemContent(
    private val items: List<UpdatableDatabase>,
    private val onClick: (productId: String, title: String, productName: String) -> Unit,
    private val textColor: Color,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws, so the list's item count has to
        // match this list's size.
        val database = items[index]
        // The click handler comes before the padding in the modifier chain, so the 16 dp padded
        // margin is also tappable; the test tag embeds the title, and a null title yields the
        // suffix "null".
        Row(
            modifier = Modifier
                .clickableNoRipple {
                    // toString on a null field gives the text "null", so the callback can receive
                    // "null" where the displayed title shows an empty string.
                    onClick(
                        database.productId.toString(),
                        database.title.toString(),
                        database.productName.toString()
                    )
                }
                .fillMaxWidth()
                .padding(16.dp)
                .testTag("DatabasesImageName-${database.title}"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(database.title ?: "", color = textColor)
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Chevron Right",
                tint = colorResource(com.torretro.android.core.R.color.black_text),
            )
        }
        // The divider is emitted after the Row within the same item, so it sits below every row,
        // including the last one.
        HorizontalDivider(
            color = colorResource(com.torretro.android.core.R.color.divider_gray),
        )
    }
}
