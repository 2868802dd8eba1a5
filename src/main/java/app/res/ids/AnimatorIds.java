/*
 * Holds one animator resource ID, assigned at class initialization, not inlined.
 */
package app.res.ids;

public final class AnimatorIds {
    public static final int animatorResId;

    static {
        animatorResId = 0x7f01001f;
    }
}
