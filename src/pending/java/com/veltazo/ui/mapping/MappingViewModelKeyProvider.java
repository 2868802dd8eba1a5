package com.veltazo.ui.mapping;

/**
 * Provider for the ViewModel key of MappingViewModel.
 *
 */
public final class MappingViewModelKeyProvider implements fb.b_2 {
    
    /**
    * Provides the ViewModel key of MappingViewModel.
    */
    public static String getViewModelKey() {
        // The key is computed from MappingViewModelName's string, so both must change together.
        return pa.b_2.c(MappingViewModelName.getViewModelClassName());
    }

}
