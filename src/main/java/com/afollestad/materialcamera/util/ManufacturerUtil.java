/*
 * Classifies the running Android device by matching Build.DEVICE against fixed prefixes, and
 * exposes fixed preview width and height pairs as public Integer constants. Each is* method reads
 * the global Build fields directly, so results depend only on the device and need no setup or call
 * order; nothing is cached or changed. Detection uses startsWith, so a device string that merely
 * begins with one of the listed values counts as a match, not only an exact name. isSamsungDevice
 * works differently: it compares the whole lowercased Build.MANUFACTURER for equality, and it is
 * package-private.
 */
package com.afollestad.materialcamera.util;

import android.os.Build;

public class ManufacturerUtil {

    /**
     * Each of these prefixes is matched with startsWith against Build.DEVICE, so a short prefix
     * such as "d2" matches every device string that begins with those characters; a new prefix
     * that is the start of another value widens that match.
     */
    private static final String SAMSUNG_S3_DEVICE_COMMON_PREFIX = "d2";
    private static final String SAMSUNG_S5_DEVICE_COMMON_PREFIX = "klte";
    private static final String SAMSUNG_S5_MINI_DEVICE_COMMON_PREFIX = "kminilte";
    private static final String SAMSUNG_S6_DEVICE_COMMON_PREFIX = "zeroflte";
    private static final String SAMSUNG_S6_EDGE_DEVICE_COMMON_PREFIX = "zerolte";
    private static final String SAMSUNG_S6_EDGE_PLUS_DEVICE_COMMON_PREFIX = "zenlte";
    private static final String SAMSUNG_S7_DEVICE_COMMON_PREFIX = "herolte";
    private static final String SAMSUNG_S7_2_DEVICE_COMMON_PREFIX = "heroqlte";
    private static final String SAMSUNG_S7_EDGE_DEVICE_COMMON_PREFIX = "hero2lte";
    private static final String SAMSUNG_S7_EDGE_2_DEVICE_COMMON_PREFIX = "hero2qlte";
    private static final String SAMSUNG_NOTE4_V1_DEVICE_COMMON_PREFIX = "tre3";
    private static final String SAMSUNG_NOTE4_V2_DEVICE_COMMON_PREFIX = "trelte";
    private static final String SAMSUNG_NOTE4_V3_DEVICE_COMMON_PREFIX = "trhplte";
    private static final String HTC_ONE_M9 = "htc_hima";
    /**
     * Unlike the prefix constants, this is compared for whole-string equality after the
     * manufacturer value is lowercased.
     */
    private static final String SAMSUNG_MANUFACTURER = "samsung";
    private static final String GOOGLE_PIXEL_2 = "walleye";
    private static final String GOOGLE_NEXUS_5X = "bullhead";

    /**
     * isSonyXperiaZ5 checks these values with startsWith against Build.DEVICE, the same way the
     * other constants are checked.
     */
    private static final String XPERIA_Z5_1 = "501SO";
    private static final String XPERIA_Z5_2 = "E6603";
    private static final String XPERIA_Z5_3 = "E6653";
    private static final String XPERIA_Z5_4 = "SO-01H";
    private static final String XPERIA_Z5_5 = "SOV32";
    private static final String XPERIA_Z5_COMPACT_1 = "E5803";
    private static final String XPERIA_Z5_COMPACT_2 = "E5823";
    private static final String XPERIA_Z5_COMPACT_3 = "SO-02H";
    private static final String XPERIA_Z5_PREMIUM_1 = "E6853";
    private static final String XPERIA_Z5_PREMIUM_2 = "E6883";
    private static final String XPERIA_Z5_PREMIUM_3 = "SO-03H";
    private static final String XPERIA_Z5_PREMIUM_DUAL = "E6833";
    private static final String XPERIA_Z5_DUAL_1 = "E6633";
    private static final String XPERIA_Z5_DUAL_2 = "E6683";

    /**
     * Declared as boxed Integer, so comparing two of these by value needs equals or unboxing
     * rather than ==.
     */
    public static final Integer SAMSUNG_S3_PREVIEW_WIDTH = 640;
    public static final Integer SAMSUNG_S3_PREVIEW_HEIGHT = 480;
    public static final Integer SAMSUNG_PREVIEW_WIDTH = 640;
    public static final Integer SAMSUNG_PREVIEW_HEIGHT = 480;
    public static final Integer HTC_ONE_M9_WIDTH = 1280;
    public static final Integer HTC_ONE_M9_HEIGHT = 720;
    public static final Integer SONY_XPERIA_Z5_WIDTH = 1280;
    public static final Integer SONY_XPERIA_Z5_HEIGHT = 720;

    /**
     * Every member is static, so an instance carries no state.
     */
    public ManufacturerUtil() {}

    public static boolean isHtcOneM9() {
        // Returns true for any Build.DEVICE that begins with HTC_ONE_M9, including longer strings
        // with extra characters after it.
        return Build.DEVICE.startsWith(HTC_ONE_M9);
    }
    public static boolean isSonyXperiaZ5() {
        // A short-circuit OR over fourteen prefixes: it returns true on the first prefix that
        // matches and false only when none of them does.
        return Build.DEVICE.startsWith(XPERIA_Z5_1) ||
                Build.DEVICE.startsWith(XPERIA_Z5_2) ||
                Build.DEVICE.startsWith(XPERIA_Z5_3) ||
                Build.DEVICE.startsWith(XPERIA_Z5_4) ||
                Build.DEVICE.startsWith(XPERIA_Z5_5) ||
                Build.DEVICE.startsWith(XPERIA_Z5_COMPACT_1) ||
                Build.DEVICE.startsWith(XPERIA_Z5_COMPACT_2) ||
                Build.DEVICE.startsWith(XPERIA_Z5_COMPACT_3) ||
                Build.DEVICE.startsWith(XPERIA_Z5_PREMIUM_1) ||
                Build.DEVICE.startsWith(XPERIA_Z5_PREMIUM_2) ||
                Build.DEVICE.startsWith(XPERIA_Z5_PREMIUM_3) ||
                Build.DEVICE.startsWith(XPERIA_Z5_PREMIUM_DUAL) ||
                Build.DEVICE.startsWith(XPERIA_Z5_DUAL_1) ||
                Build.DEVICE.startsWith(XPERIA_Z5_DUAL_2);
    }
    public static boolean isGooglePhones() {
        // Matches either of two prefixes; a device string starting with either one returns true.
        return  Build.DEVICE.startsWith(GOOGLE_NEXUS_5X) ||
                Build.DEVICE.startsWith(GOOGLE_PIXEL_2);
    }

    static boolean isSamsungDevice() {
        // Only the device value is lowercased, so a manufacturer string with capital letters still
        // equals the lowercase constant. Package-private, so only code in this package can call
        // it.
        return SAMSUNG_MANUFACTURER.equals(Build.MANUFACTURER.toLowerCase());
    }
    public static boolean isSamsungGalaxyS3() {
        // Checks only the device prefix and does not call isSamsungDevice, so the manufacturer
        // plays no part in the result; the same holds for the other Galaxy and Note checks below.
        return Build.DEVICE.startsWith(SAMSUNG_S3_DEVICE_COMMON_PREFIX);
    }
    public static boolean isSamsungGalaxyS5() {
        // True when the device starts with either the regular prefix or the mini prefix.
        return Build.DEVICE.startsWith(SAMSUNG_S5_DEVICE_COMMON_PREFIX) || Build.DEVICE.startsWith(SAMSUNG_S5_MINI_DEVICE_COMMON_PREFIX);
    }
    public static boolean isSamsungGalaxyS6() {
        // Three prefixes, covering the regular, edge and edge plus constants.
        return Build.DEVICE.startsWith(SAMSUNG_S6_DEVICE_COMMON_PREFIX) || Build.DEVICE.startsWith(SAMSUNG_S6_EDGE_DEVICE_COMMON_PREFIX) || Build.DEVICE.startsWith(SAMSUNG_S6_EDGE_PLUS_DEVICE_COMMON_PREFIX);
    }
    public static boolean isSamsungGalaxyS7() {
        // Four prefixes; any one of them matching is enough.
        return Build.DEVICE.startsWith(SAMSUNG_S7_DEVICE_COMMON_PREFIX) ||
                Build.DEVICE.startsWith(SAMSUNG_S7_2_DEVICE_COMMON_PREFIX) ||
                Build.DEVICE.startsWith(SAMSUNG_S7_EDGE_DEVICE_COMMON_PREFIX) ||
                Build.DEVICE.startsWith(SAMSUNG_S7_EDGE_2_DEVICE_COMMON_PREFIX);
    }

    public static boolean isSamsungGalaxyNote4() {
        // Three prefix variants; the first one that matches ends the check.
        return Build.DEVICE.startsWith(SAMSUNG_NOTE4_V1_DEVICE_COMMON_PREFIX) ||
                Build.DEVICE.startsWith(SAMSUNG_NOTE4_V2_DEVICE_COMMON_PREFIX) ||
                Build.DEVICE.startsWith(SAMSUNG_NOTE4_V3_DEVICE_COMMON_PREFIX);
    }
}
