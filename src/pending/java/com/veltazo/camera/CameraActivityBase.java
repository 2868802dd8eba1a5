package com.veltazo.camera;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

/**
 * Base activity that creates its Hilt component lazily and injects itself exactly once.
 */
abstract class CameraActivityBase extends f.b_2
        implements oa.b_2 {
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    private final Object componentLock = new Object();

    private boolean injected = false;

    CameraActivityBase() {
        registerContextListener();
    }

    private void registerContextListener() {
        // Injection is hooked to the context-available callback, so it runs before the activity's
        // onCreate body.
        addOnContextAvailableListener(new c.b_2() {
            @Override
            public void a(Context context) {
                injectActivityOnce();
            }
        });
    }

    @Override
    public final Object p() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking. The volatile field lets the unlocked read see a fully built
        // manager, and only one manager is ever created.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    protected void injectActivityOnce() {
        // The flag keeps injection to a single run even if the callback fires again.
        if (injected) {
            return;
        }
        injected = true;
        ((CameraActivityAware) p()).attachActivity(oa.d_2.a(this));
    }


    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ma.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }
}
