/*
 * Abstract root type that joins the app injector with the retained-builder entry point;
 * DaggerApplicationComponent extends it and Builder.build returns it.
 */
package com.veltazo;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class FragmentInjector implements VeltazoAppInjector,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        GeneratedComponent {
}
