/*
 * Decodes image bytes into a downsampled ARGB_8888 bitmap that fits a pixel budget. A bounds-only
 * pass reads the size, computeRawSampleSize turns it into a per-side divisor, and
 * computeSampleSize rounds that divisor before the real decode.
 */
package com.veltazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapSampler {
    private static int computeRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;

        // Divisor per side so that width×height/divisor² fits the budget: 4000×3000 with a budget
        // of 1,000,000 gives ceil(sqrt(12)) = 4. A negative budget means no pixel limit.
        int initialSize = maxNumOfPixels < 0 ? 1 : (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
        // A negative minSideLength gives 128, so the next check returns initialSize only above
        // 128, and the later checks pick initialSize or 1.
        int roundedSize = minSideLength < 0 ? 128 : (int) Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength));
        if (roundedSize < initialSize) {
            return initialSize;
        }
        if (maxNumOfPixels < 0 && minSideLength < 0) {
            return 1;
        }
        if (minSideLength < 0) {
            return initialSize;
        }
        return roundedSize;
    }

    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);
        int sampleSize;
        if (initialSize <= 8) {
            // smallest power of two not below the raw size
            sampleSize = 1;
            while (sampleSize < initialSize) {
                sampleSize <<= 1;
            }
        } else {
            // Above 8 the size rounds up to a multiple of 8, so 13 becomes 16.
            sampleSize = (initialSize + 7) / 8 * 8;
        }
        return sampleSize;
    }

    public static Bitmap decodeSampledBitmap(byte[] bytes, int maxNumOfPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // An outWidth or outHeight of -1 means the bytes could not be decoded, and the method
            // then returns null without a second pass.
            if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                options.inSampleSize = BitmapSampler.computeSampleSize(options, -1, maxNumOfPixels);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                return b;
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            // out of memory: fall through and return null
        }
        return null;
    }
}
