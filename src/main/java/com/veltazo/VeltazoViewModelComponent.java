/*
 * Abstract view-model-scope type that exposes the view model provider map entry point;
 * ViewModelComponentImpl implements it and supplies the map.
 */
package com.veltazo;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class VeltazoViewModelComponent implements ViewModelComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        GeneratedComponent {
}
