/*
 * Holds two string resource IDs, assigned at class initialization rather than as constants.
 */
package app.res.ids;

public final class StringIds {

    public static final int firstStringResId;
    public static final int secondStringResId;

    static {
        firstStringResId = 0x7f0c002a;
        secondStringResId = 0x7f0c002b;
    }
}
