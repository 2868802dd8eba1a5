/*
 * Contract for a presenter that accepts its view and model.
 */
package com.veltazo.architecture;

public interface PresenterInterface {

    public void applyView(ViewInterface mView);

    public void applyModel(ModelInterface model);

}
