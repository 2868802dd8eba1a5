package com.veltazo.util;

import android.view.View;

import java.util.List;

/**
 * Small view helpers for screens that show or hide optional text.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void hide(View view) {
        DialogUtils.hide(view);
    }

    public static void show(View view) {
        DialogUtils.show(view);
    }

    /**
     * One bullet line per entry, in list order.
     */
    public static CharSequence formatBullets(List<String> lines) {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append("\u2022 ").append(line);
        }
        return text;
    }
}
