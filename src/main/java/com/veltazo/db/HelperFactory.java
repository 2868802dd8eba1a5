package com.veltazo.db;

import android.content.Context;

/**
 * Holds the process-wide DatabaseHelper ("veltazo.db") that the screens, adapters and services
 * reach without a Context. setHelper must run once at application start, before the first
 * getHelper call.
 */
public class HelperFactory {

    private static DatabaseHelper databaseHelper;

    public static DatabaseHelper getHelper() {
        return databaseHelper;
    }

    public static void setHelper(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }
}
