/*
 * Gives the fragment Hilt's FragmentComponentManager context wrapper and injects the fragment once
 * when it attaches. Both onAttach overloads first make sure the wrapper exists and then inject.
 * getContext and the layout inflater hand out the wrapper rather than the host context. The
 * component manager is created once under a lock, and injection casts the component to
 * CameraViewModelConsumer and passes the fragment in as a CameraFragment.
 */
package com.veltazo.camera;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class CameraFragmentBase extends Fragment implements GeneratedComponentManagerHolder {
    /**
     * Built from the host context the first time it is needed and then kept; getContext returns it
     * instead of the raw context.
     */
    private ContextWrapper contextWrapper;
    /**
     * Volatile for the double-checked locking in getComponentManager; null until first requested.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    /**
     * Never reset, so injectFragmentOnce injects at most once per instance.
     */
    private boolean injected = false;

    CameraFragmentBase() {}

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public final GeneratedComponentManager<?> componentManager() {
        return getComponentManager();
    }

    public final FragmentComponentManager getComponentManager() {
        // The first check avoids the lock after creation; the second stops two threads from each
        // building a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    protected void injectFragmentOnce() {
        if (injected) {
            return;
        }
        // The flag is set before the call, so a nested call during injection returns early.
        injected = true;
        ((CameraViewModelConsumer) generatedComponent()).setViewModel(UnsafeCasts.<CameraFragment>unsafeCast(this));
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // Inflated views receive the wrapper around the inflater's context rather than the bare
        // host context.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
    }

    @Override
    public Context getContext() {
        // Returns null only while the fragment is detached and no wrapper was ever built; once
        // built, the wrapper is returned even after super.getContext() turns null.
        if (super.getContext() == null && contextWrapper == null) {
            return null;
        } else {
            injectContextIfNeeded();
            return contextWrapper;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // Passes when no wrapper exists yet or when the wrapper's activity is this activity; a
        // second attach to a different activity fails the check.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");
        // The wrapper must exist before injection, because injection reads the component through
        // the manager.
        injectContextIfNeeded();
        injectFragmentOnce();
    }

    private void injectContextIfNeeded() {
        // Only the first call builds the wrapper, from whatever host context exists then; later
        // attaches reuse it.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach(context) can itself reach the Activity overload, so this sequence may run
        // twice; the null check and the injected flag make the second pass do nothing.
        super.onAttach(context);
        injectContextIfNeeded();
        injectFragmentOnce();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory in Hilt's fragment factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
