package com.veltazo.util;

/**
 * The OneDrive account type as kept in the "onedrive_is_personal" setting and passed in the
 * intent extra of the same name: "true" for a personal account, "false" for a work or school
 * account.
 */
public final class OneDriveAccountType {

    private OneDriveAccountType() {
    }

    public static String toValue(boolean personal) {
        return String.valueOf(personal);
    }

    /**
     * Null when no account type is stored, or the value is not one that toValue writes.
     */
    public static Boolean fromValue(String value) {
        if ("true".equals(value)) return Boolean.TRUE;
        if ("false".equals(value)) return Boolean.FALSE;
        return null;
    }
}
