/*
 * Converts dp to pixels: dp times the display density, rounded, so 30 dp at density 2 gives 60.
 */
package com.dalmeria.common.util;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

}
