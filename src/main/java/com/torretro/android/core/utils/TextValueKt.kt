@file:JvmName("TextValueKt")

package com.torretro.android.core.utils

import android.content.Context

/**
 * Resolves the text value into a usable string
 */
fun TextValue.resolve(context: Context): String {
    // Because TextValue is sealed, this when has no else branch, and a new subclass must be added
    // here.
    return when (this) {
        is TextValue.StringValue -> value
        is TextValue.ResourceValue -> context.getString(resId)
    }
}
