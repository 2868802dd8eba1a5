/*
 * Contract for a model that receives the presenter owning it.
 */
package com.veltazo.architecture;

public interface ModelInterface {

    public void applyPresenter(PresenterInterface presenter);


}
