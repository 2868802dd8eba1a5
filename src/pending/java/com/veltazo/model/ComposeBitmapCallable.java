/*
 * Captures a paint, canvas, text, bitmap, x and y offsets, scale and overlay bitmap, held by
 * reference in public final fields.
 */
package com.veltazo.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class ComposeBitmapCallable implements sb.a_2 {
    public final Paint paint;

    public final Canvas canvas;

    public final String text;

    public final Bitmap bitmap;

    public final float offsetX;

    public final float offsetY;

    public final float scale;

    public final Bitmap overlayBitmap;

    public ComposeBitmapCallable(Paint paint, Canvas canvas, String text, Bitmap bitmap, float offsetX, float offsetY, float scale, Bitmap overlayBitmap) {
        this.paint = paint;
        this.canvas = canvas;
        this.text = text;
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.overlayBitmap = overlayBitmap;
    }

    /**
     * Passes every captured value unchanged, in constructor order, to Photo.drawStrokeAndFillLayer
     * and returns its result as an Object.
     */
    @Override
    public final Object e() {
        return Photo.drawStrokeAndFillLayer(paint, canvas, text, bitmap, offsetX, offsetY, scale, overlayBitmap);
    }
}
