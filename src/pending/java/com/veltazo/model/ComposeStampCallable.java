/*
 * Captures a paint, canvas, text, bitmap, offsets and scale, with no overlay bitmap, for one call
 * to Photo.drawFillLayerSimple.
 */
package com.veltazo.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class ComposeStampCallable implements sb.a_2 {
    public final Paint paint;

    public final Canvas canvas;

    public final String text;

    public final Bitmap bitmap;

    public final float offsetX;

    public final float offsetY;

    public final float scale;

    public ComposeStampCallable(Paint paint, Canvas canvas, String text, Bitmap bitmap, float offsetX, float offsetY, float scale) {
        this.paint = paint;
        this.canvas = canvas;
        this.text = text;
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
    }

    /**
     * Forwards the captured values in constructor order and returns the drawing method's result
     * unchanged.
     */
    @Override
    public final Object e() {
        return Photo.drawFillLayerSimple(paint, canvas, text, bitmap, offsetX, offsetY, scale);
    }
}
