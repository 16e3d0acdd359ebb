package com.torretro.android.core.utils

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.torretro.android.core.R

/**
 * The app's Noto Sans fonts as one family: regular, semi-bold and bold, each upright and (for
 * regular and bold) italic.
 */
private val notoSansFontFamily = FontFamily(
    Font(R.font.notosans_regular, FontWeight.Normal),
    Font(R.font.notosans_italic, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.notosans_semi_bold, FontWeight.SemiBold),
    Font(R.font.notosans_bold, FontWeight.Bold),
    Font(R.font.notosans_bold_italic, FontWeight.Bold, FontStyle.Italic),
)

/**
 * Material 3's default type scale with every style set in Noto Sans; sizes and weights stay the
 * defaults.
 */
fun notoSansTypography(): Typography {
    val default = Typography()
    fun TextStyle.notoSans() = copy(fontFamily = notoSansFontFamily)
    return Typography(
        displayLarge = default.displayLarge.notoSans(),
        displayMedium = default.displayMedium.notoSans(),
        displaySmall = default.displaySmall.notoSans(),
        headlineLarge = default.headlineLarge.notoSans(),
        headlineMedium = default.headlineMedium.notoSans(),
        headlineSmall = default.headlineSmall.notoSans(),
        titleLarge = default.titleLarge.notoSans(),
        titleMedium = default.titleMedium.notoSans(),
        titleSmall = default.titleSmall.notoSans(),
        bodyLarge = default.bodyLarge.notoSans(),
        bodyMedium = default.bodyMedium.notoSans(),
        bodySmall = default.bodySmall.notoSans(),
        labelLarge = default.labelLarge.notoSans(),
        labelMedium = default.labelMedium.notoSans(),
        labelSmall = default.labelSmall.notoSans(),
    )
}
