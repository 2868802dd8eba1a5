package com.veltazo.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** Checks made before loading a photo into a view that may belong to a closed screen. */
public final class PhotoMetadataUtils {

    private PhotoMetadataUtils() {
    }

    /** False for no context, or for an activity (or a wrapper of one) that is finishing or destroyed. */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        Context base = context;
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            Context next = ((ContextWrapper) base).getBaseContext();
            if (next == null || next == base) {
                break;
            }
            base = next;
        }
        if (base instanceof Activity) {
            Activity activity = (Activity) base;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
