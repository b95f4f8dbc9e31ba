/*
 * Converts dp values to pixels using the system display density.
 */
package com.rentevio.android.nim.uikit.common.util.sys;

import android.content.res.Resources;

/** Screen measures. */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /** Density-independent pixels in pixels of this screen, rounded. */
    public static int dip2px(float dipValue) {
        // Adding 0.5 before truncating rounds positive values, so 10 dp at density 2.75 gives 28.
        return (int) (dipValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
