/*
 * Turns this application into the owner of its dependency graph and injects the app during
 * start-up. The component manager gets the component from a supplier that builds
 * DaggerApplicationComponent over an ApplicationContextModule wrapping this application.
 * generatedComponent returns the manager's component, and onCreate casts it to VeltazoAppInjector
 * to set the worker factory on the VeltazoApp subclass.
 */
package com.veltazo;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of {@link VeltazoApp} that builds the application component and injects the app.
 */
abstract class Hilt_VeltazoApp extends Application implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(
          new ComponentSupplier() {

            @Override
            public Object get() {
              return DaggerApplicationComponent
                  .builder()
                  .applicationContextModule(new ApplicationContextModule(Hilt_VeltazoApp.this))
                  .build();
            }
          });

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public void onCreate() {
    ((VeltazoAppInjector) generatedComponent()).inject(UnsafeCasts.<VeltazoApp>unsafeCast(this));
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
