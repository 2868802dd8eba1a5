/*
 * Converts dp to pixels by scaling with the screen's horizontal physical dpi against the 160 dpi
 * baseline.
 */
package com.veltazo.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    private Context context;

    public DisplayUtils(Context context) {
        this.context = context;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // With an xdpi of 320, 10 dp becomes 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
}
