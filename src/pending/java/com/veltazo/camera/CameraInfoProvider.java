package com.veltazo.camera;

final public class CameraInfoProvider implements fb.b_2 {
    /**
     * Returns whatever pa.b_2.c yields for the view model class name.
     */
    public static String getConfig() {
        return pa.b_2.c(CameraViewModelProvider.getViewModelClassName());
    }
}
