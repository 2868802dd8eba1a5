/*
 * Abstract activity-scope type that joins the camera and mapping activity injection interfaces,
 * the activity component marker and the entry points for the view model factory and the fragment
 * builder; ActivityComponentImpl implements it.
 */
package com.veltazo;

import com.veltazo.camera.CameraActivityAware;
import com.veltazo.ui.mapping.MappingActivityInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class VeltazoActivityComponent implements
        CameraActivityAware,
        MappingActivityInjector,
        ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        GeneratedComponent {
}
