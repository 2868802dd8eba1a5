/*
 * Abstract fragment-scope type that joins the camera fragment injection interface, the fragment
 * component marker and the view model factory entry point; FragmentComponentImpl implements it.
 */
package com.veltazo;

import com.veltazo.camera.CameraViewModelConsumer;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

public abstract class VeltazoFragmentComponent implements
        CameraViewModelConsumer,
        FragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint,
        GeneratedComponent {
}
