package com.veltazo.camera;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

final public class CameraInfoProvider implements Factory<String> {
    /**
     * Returns the view model key: the class name, checked to be non-null.
     */
    public static String getConfig() {
        return Preconditions.checkNotNullFromProvides(CameraViewModelProvider.getViewModelClassName());
    }

    @Override
    public String get() {
        return getConfig();
    }
}
