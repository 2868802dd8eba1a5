/*
 * Forwards angles from ModelCoordinates to the view, casting it to ViewCoordinates on each call:
 * setRotate redraws the line, while rotateCompas both shows the angle and redraws the compass. The
 * cast throws ClassCastException if the attached view does not implement ViewCoordinates.
 */
package com.veltazo.coordinates;

import android.app.Activity;

import com.veltazo.architecture.BasePresenter;
import com.veltazo.architecture.ViewInterface;

public class PresenterCoordinates extends BasePresenter<ViewInterface> {

    public PresenterCoordinates(Activity activity) {
        super(activity);
    }

    public void setRotate(float rotateAngle) {
        // show line on the screen
        ((ViewCoordinates)getView()).redrawLineView(rotateAngle);
    }

    private void setRotateAngle(float rotateAngle) {
        ((ViewCoordinates)getView()).showAngle(rotateAngle);
    }

    public void rotateCompas(float rotateAngle) {
        setRotateAngle(rotateAngle);
        ((ViewCoordinates)getView()).redrawCompas(rotateAngle);
    }
}
