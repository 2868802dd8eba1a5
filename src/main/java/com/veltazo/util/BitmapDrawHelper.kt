/*
 * Canvas helpers that place a bitmap centered above or below a text label and size a bitmap to a
 * percentage of the canvas. They also map an int to a scale factor or a contrast color. Placement
 * measures the text's bounds so that the bitmap's horizontal center lines up with the middle of
 * the text starting at x.
 */
package com.veltazo.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import androidx.core.content.ContextCompat

import com.veltazo.R

object BitmapDrawHelper {
    private fun measureTextBounds(paint: Paint, text: String) = Rect().apply {
        paint.getTextBounds(text, 0, text.length, this)
    }

    @JvmStatic
    fun drawBitmapAboveText(paint: Paint, canvas: Canvas, text: String, bitmap: Bitmap, x: Float, y: Float, gap: Float) {
        val textBounds = measureTextBounds(paint, text)
        // The top edge sits above y by the text height, the bitmap height and the gap; e.g. text
        // 40x20, a bitmap 10 tall, gap 5 and y 100 give a top of 65.
        canvas.drawBitmap(bitmap, x + textBounds.width() / 2 - bitmap.width / 2, y - textBounds.height() - bitmap.height - gap, null)
    }

    @JvmStatic
    fun drawBitmapBelowText(paint: Paint, canvas: Canvas, text: String, bitmap: Bitmap, x: Float, y: Float, gap: Float) {
        val textBounds = measureTextBounds(paint, text)
        canvas.drawBitmap(bitmap, x + textBounds.width() / 2 - bitmap.width / 2, y + gap, null)
    }

    /**
     * Treats the int as a percentage of 0.3; e.g. 50 gives 0.15.
     */
    fun Int.toScaleFactor() = (0.3 * this / 100).toFloat()

    /**
     * Only 2 maps to white; every other value, including 0 and 1, maps to black.
     */
    fun Int.getContrastColor(context: Context) = when (this) {
        0 -> ContextCompat.getColor(context, R.color.black)
        1 -> ContextCompat.getColor(context, R.color.black)
        2 -> ContextCompat.getColor(context, R.color.white)
        else -> ContextCompat.getColor(context, R.color.black)
    }

    @JvmStatic
    fun calculateScaledSize(bitmap: Bitmap, canvas: Canvas, percentageSize: Float): Pair<Int, Int> {
        val canvasWidth = canvas.width.toFloat()
        val canvasHeight = canvas.height.toFloat()

        // Fits the longer side to the percentage of the matching canvas side and scales the other
        // side to keep the aspect ratio; ties use width. E.g. a 200x100 bitmap, canvas width 1000
        // and 10 percent give 100x50.
        return if (bitmap.height > bitmap.width) {
            val rHeight = canvasHeight * percentageSize / 100
            val r = bitmap.height / rHeight
            val rWidth = bitmap.width / r
            Pair(rWidth.toInt(), rHeight.toInt())
        } else {
            val rWidth = canvasWidth * percentageSize / 100
            val r = bitmap.width / rWidth
            val rHeight = bitmap.height / r
            Pair(rWidth.toInt(), rHeight.toInt())
        }
    }
}
