package com.veltazo;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Application component contract: injects the app and supplies the retained component builder.
 */
public abstract class FragmentInjector implements VeltazoAppInjector,
        ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint,
        GeneratedComponent {
}
