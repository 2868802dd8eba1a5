/*
 * Holds two fixed int arrays as public static fields, one of eight values and one of two.
 */
package com.veltazo;

public final class StyleableAttrIds {
    public static final int[] styleableAttrs = {2130969131, 2130969132, 2130969133, 2130969134, 2130969138,
            2130969139, 2130969140, 2130969141};

    public static final int[] pairedAttrs = {2130968616, 2130969480};
}
