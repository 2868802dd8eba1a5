package com.veltazo.util;

import android.app.Application;

import com.veltazo.db.HelperFactory;

/**
 * Sets up, once at application start, the process-wide holders that screens, adapters and
 * services reach without a Context: the photo database helper.
 */
public class ApplicationInitializer {

    public ApplicationInitializer(Application application) {
        HelperFactory.setHelper(application);
        LocationTracker.getInstance().start(application);
    }
}
