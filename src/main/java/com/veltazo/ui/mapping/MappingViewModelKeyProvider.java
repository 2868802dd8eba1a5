package com.veltazo.ui.mapping;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the ViewModel key of MappingViewModel.
 *
 */
public final class MappingViewModelKeyProvider implements Factory<String> {
    
    /**
    * Provides the ViewModel key of MappingViewModel.
    */
    public static String getViewModelKey() {
        // The key is computed from MappingViewModelName's string, so both must change together.
        return Preconditions.checkNotNullFromProvides(MappingViewModelName.getViewModelClassName());
    }

    @Override
    public String get() {
        return getViewModelKey();
    }

}
