package com.veltazo.ui.mapping;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class HiltMappingActivityBase extends FragmentActivity implements oa.b_2 {

    /**
     * volatile plus the lock in getComponentManager ensures only one manager is created and other
     * threads see it fully built.
     */
    private volatile ActivityComponentManager componentManager;
    
    private final Object componentLock = new Object();
    
    private boolean injected = false;
    
    /**
    * Registers the injection listener.
    */
    HiltMappingActivityBase() {
        // Registered in the constructor so injection runs as soon as a context becomes available.
        registerInjectionListener();
    }

    private void registerInjectionListener() {
        addOnContextAvailableListener(new c.b_2() {
            @Override
            public void a(Context context) {
                injectMappingActivity();
            }
        });
    }


    public final ActivityComponentManager getComponentManager() {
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
    * Creates a new component manager ({@link ActivityComponentManager}).
    */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
    * Injects the MappingActivity once.
    */
    protected void injectMappingActivity() {
        // The flag limits injection to one pass even if the listener fires again.
        if (!injected) {
            injected = true;
            ((MappingActivityInjector) p()).injectMappingActivity(((MappingActivity) oa.d_2.a(this)));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ma.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object p() {
        return getComponentManager().generatedComponent();
    }
}
