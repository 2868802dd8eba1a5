package com.veltazo.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Конвертирует DP в пиксели
 * <p>
 * pixel = DP*(DPI/160)
 * <p>
 * 160 = 1.0 DPI scaling
 */

public class DpToPixelCalculator {

    //ссылка на контекст
    private Context context;

    public DpToPixelCalculator(Context applicationContext) {
        this.context = applicationContext;
    }

    //конвертируем DP в пиксели
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the physical horizontal dpi. For example, xdpi 320 turns 10 dp into 10 × 320 / 160
        // = 20 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
