package com.veltazo.splash;

/**
 * Told by SplashScreenInit when its start-up resets and migrations are done.
 */
public interface InitCallback {
    void onInitComplete();
}
