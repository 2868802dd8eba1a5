/*
 * Creates one Hilt ActivityComponentManager per activity on first use and injects the activity a
 * single time once a context is available. The constructor registers the context listener.
 * Injection reads the component through getComponentManager, casts it to CameraActivityAware and
 * passes the activity in as a CameraActivity. The default view model factory is wrapped by Hilt's
 * activity factory.
 */
package com.veltazo.camera;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class CameraActivityBase extends AppCompatActivity
        implements GeneratedComponentManagerHolder {
    /**
     * Volatile so that the double-checked locking in getComponentManager publishes a fully built
     * manager to every thread; null until first requested.
     */
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    private final Object componentLock = new Object();

    /**
     * Never reset, so injectActivityOnce does its work at most once per instance.
     */
    private boolean injected = false;

    CameraActivityBase() {
        // Registered in the constructor so injection runs as soon as the activity's context
        // becomes available during creation.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectActivityOnce();
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public final GeneratedComponentManager<?> componentManager() {
        return getComponentManager();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // The unlocked read skips the lock once the manager exists; the second check under the
        // lock stops two racing threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Override point for a different manager; called at most once per instance, under
     * componentLock.
     */
    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    protected void injectActivityOnce() {
        if (injected) {
            return;
        }
        // Setting the flag before the injection call makes any re-entrant call during injection
        // return early.
        injected = true;
        ((CameraActivityAware) generatedComponent()).attachActivity(UnsafeCasts.<CameraActivity>unsafeCast(this));
    }


    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
