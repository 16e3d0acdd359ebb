package com.torretro.android.core.utils

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Converts density-independent pixels with the screen density of the system resources, so no
 * context is needed.
 */
object DimensionUtils {

    /**
     * Rounds to the nearest pixel, e.g. 10 dp on a 2.625 density screen gives 26 px.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
