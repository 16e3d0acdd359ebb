package com.torretro.android.core.utils

import androidx.annotation.StringRes

/**
 * Supports displaying text that can either be dynamic (String) or
 * come from Android resources (Int).
 */
sealed class TextValue {
    /**
     * Literal text that is shown as is.
     */
    data class StringValue(val value: String) : TextValue()
    /**
     * Resolved through a Context at display time.
     */
    data class ResourceValue(@StringRes val resId: Int) : TextValue()
}
