/*
 * The model side of the camera screen's MVP wiring: it only keeps the presenter passed to
 * applyPresenter and holds no camera state.
 */
package com.veltazo.camerav2;

import com.veltazo.architecture.ModelInterface;
import com.veltazo.architecture.PresenterInterface;

public class CameraModel implements ModelInterface {

    private PresenterInterface presenter;

    public CameraModel() {

    }

    @Override
    public void applyPresenter(PresenterInterface presenter) {
        this.presenter = presenter;
    }




}
