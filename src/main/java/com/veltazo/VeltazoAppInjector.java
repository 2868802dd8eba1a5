package com.veltazo;

/**
 * Injects {@link VeltazoApp}.
 */
public interface VeltazoAppInjector {
    /**
     * Called from Hilt_VeltazoApp.onCreate before super.onCreate.
     */
    void inject(VeltazoApp app);
}
