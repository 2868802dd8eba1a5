/*
 * Provides Hilt injection for MappingActivity. The constructor registers a context-available
 * listener, so injection happens once the activity's context is ready, through a component taken
 * from a lazily created ActivityComponentManager. The manager is built at most once under
 * double-checked locking, and the default ViewModel factory is wrapped with Hilt's activity
 * factory.
 */
package com.veltazo.ui.mapping;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltMappingActivityBase extends FragmentActivity implements GeneratedComponentManagerHolder {

    /**
     * volatile lets the unlocked first read in getComponentManager see a fully published manager.
     */
    private volatile ActivityComponentManager componentManager;
    
    private final Object componentLock = new Object();
    
    /**
     * Guards against injecting twice if the context-available callback fires more than once.
     */
    private boolean injected = false;
    
    /**
    * Registers the injection listener.
    */
    HiltMappingActivityBase() {
        registerInjectionListener();
    }

    private void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectMappingActivity();
            }
        });
    }


    @Override
    public final GeneratedComponentManager<?> componentManager() {
        return getComponentManager();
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
        // The cast assumes the concrete activity is a MappingActivity, and the generated component
        // must implement MappingActivityInjector.
        if (!injected) {
            injected = true;
            ((MappingActivityInjector) generatedComponent()).injectMappingActivity(UnsafeCasts.<MappingActivity>unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
}
