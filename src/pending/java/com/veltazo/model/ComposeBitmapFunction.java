/*
 * Captures the same eight drawing arguments as ComposeBitmapCallable, held by reference in public
 * final fields, and adds a ninth value supplied on each call.
 */
package com.veltazo.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.functions.l_2;

public final class ComposeBitmapFunction implements l_2 {
    public final Paint paint;

    public final Canvas canvas;

    public final String text;

    public final Bitmap bitmap;

    public final float offsetX;

    public final float offsetY;

    public final float scale;

    public final Bitmap overlayBitmap;

    public ComposeBitmapFunction(Paint paint, Canvas canvas, String text, Bitmap bitmap, float offsetX, float offsetY, float scale, Bitmap overlayBitmap) {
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
     * k casts its argument to Float, so any other type throws ClassCastException. The value is
     * then passed last, after the captured values, to Photo.drawStrokeAndFillLayerTagged.
     */
    @Override
    public final Object k(Object p1) {
        return Photo.drawStrokeAndFillLayerTagged(paint, canvas, text, bitmap, offsetX, offsetY, scale, overlayBitmap, (Float) p1);
    }
}
