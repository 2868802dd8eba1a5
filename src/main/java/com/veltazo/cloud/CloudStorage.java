/*
 * Cloud storage targets identified by integer codes that are persisted in preferences, with NONE
 * as 0.
 */
package com.veltazo.cloud;

public enum CloudStorage {
    DROPBOX(1),GOOGLE_DRIVE(2),ONE_DRIVE(3),NONE(0);

    private final int value;

    CloudStorage(int i) {
        this.value=i;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code other than 1, 2 or 3 decodes as NONE.
     */
    public static CloudStorage fromValue(int storageFromPreferences) {
        if(storageFromPreferences==DROPBOX.getValue()) return DROPBOX;
        if(storageFromPreferences==GOOGLE_DRIVE.getValue()) return GOOGLE_DRIVE;
        if(storageFromPreferences==ONE_DRIVE.getValue()) return ONE_DRIVE;
        return NONE;
    }
}
