package com.torretro.android.core.activity.ondemand

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torretro.android.core.R

/**
 * Typed as a RowScope slot to fit a Row-based content parameter; stringResource resolves during
 * composition, and the fixed white text ignores theme colors.
 */
private val startUsingNowButtonContent: @Composable (RowScope.() -> Unit) =
    {
        Text(
            text = stringResource(id = R.string.start_using_now),
            modifier = Modifier.padding(horizontal = 2.dp, vertical = 4.dp),
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
        )
    }
