package com.ce.view.floatingsearchview.util;

import android.content.res.Resources;

/**
 * Unit conversions for the floating search view.
 */
public class Util {

    /**
     * Converts density-independent pixels to pixels for the current screen density, e.g. 220dp
     * is 660px at density 3.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
