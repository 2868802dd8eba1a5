/*
 * Enumerates the ways an upload item can end, each tied to a fixed integer code, and maps an
 * integer back to its constant.
 */
package app.upload;

public enum UploadError {
    NONE(0),
    NO_CLOUD_CHOSEN_ORIGINAL(1),
    NO_CLOUD_CHOSEN_STAMPED(2),
    BITMAP_CREATING_ERROR(3),
    CLOUD_INIT_ERROR(4),
    NAME_CREATING_ERROR(5),
    FILE_COPYING_ERROR(6),
    NO_INTERNET_CONNECTION(7),
    UNKNOWN(8);

    private final int code;

    UploadError(int code) {
        this.code = code;
    }

    /**
     * Compares the code with each constant in turn. Any value without its own branch falls through
     * to UNKNOWN: -1 or 9 do, and so does 8, which is UNKNOWN's own code.
     */
    public static UploadError fromCode(int code) {
        if (code == NONE.getCode()) {
            return NONE;
        } else if (code == NO_CLOUD_CHOSEN_ORIGINAL.getCode()) {
            return NO_CLOUD_CHOSEN_ORIGINAL;
        } else if (code == NO_CLOUD_CHOSEN_STAMPED.getCode()) {
            return NO_CLOUD_CHOSEN_STAMPED;
        } else if (code == BITMAP_CREATING_ERROR.getCode()) {
            return BITMAP_CREATING_ERROR;
        } else if (code == CLOUD_INIT_ERROR.getCode()) {
            return CLOUD_INIT_ERROR;
        } else if (code == NAME_CREATING_ERROR.getCode()) {
            return NAME_CREATING_ERROR;
        } else if (code == FILE_COPYING_ERROR.getCode()) {
            return FILE_COPYING_ERROR;
        } else if (code == NO_INTERNET_CONNECTION.getCode()) {
            return NO_INTERNET_CONNECTION;
        } else {
            return UNKNOWN;
        }
    }

    public void logMessage(String message) {
    }

    public int getCode() {
        return code;
    }
}
