/*
 * Contract for a view that receives the presenter driving it.
 */
package com.veltazo.architecture;

public interface ViewInterface {

    public void applyPresenter(PresenterInterface mPresenter);

}
