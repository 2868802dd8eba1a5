package com.veltazo.ui.mapping;

/**
 * Interface for the injector of MappingActivity.
 */
public interface MappingActivityInjector {

    /**
     * The component returned by p() is cast to this type; called once per activity instance.
     */
    void injectMappingActivity(MappingActivity mappingActivity);
}
