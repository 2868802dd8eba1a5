package com.veltazo.ui.mapping;

/**
 * Holds the class name of MappingViewModel.
 *
 */
public final class MappingViewModelName {
    /**
     * Keep this string equal to MappingViewModel's fully qualified name if that class moves.
     */
    public static String getViewModelClassName() {
        return "com.veltazo.ui.mapping.MappingViewModel";
    }
}
