/*
 * Holds one drawable resource ID, assigned at class initialization, not inlined.
 */
package app.res.ids;

public final class DrawableIds {
    public static final int drawableResId;

    static {
        drawableResId = 0x7f020000;
    }
}
