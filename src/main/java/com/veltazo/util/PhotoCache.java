/*
 * LRU cache of bitmaps whose size is counted in bytes, so maxSize is a byte budget.
 */
package com.veltazo.util;

import android.graphics.Bitmap;
import androidx.collection.LruCache;

public class PhotoCache extends LruCache<String, Bitmap> {

    public PhotoCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Row bytes times height: a 100×100 ARGB_8888 bitmap counts 400 × 100 = 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
