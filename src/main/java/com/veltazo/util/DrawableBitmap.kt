/*
 * Loads a drawable resource with the context's theme, optionally tints it, and renders it to a
 * bitmap.
 */
package com.veltazo.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Build

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap

fun Context.createTintedBitmap(@DrawableRes resId: Int, @ColorInt color: Int?): Bitmap {
    val drawable = ResourcesCompat.getDrawable(resources, resId, theme)
    if (color != null) {
        // setTint is unavailable before Lollipop, so older devices get a SRC_ATOP color filter
        // instead; a null color leaves the drawable untinted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable!!.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        } else {
            drawable!!.setTint(color)
        }
    }
    return drawable!!.toBitmap()
}
